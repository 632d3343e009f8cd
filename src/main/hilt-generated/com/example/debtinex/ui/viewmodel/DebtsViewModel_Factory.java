/*
 * Creates DebtsViewModel objects for Dagger: get() asks the provider for a PersonRepository and
 * passes it to newInstance, the only caller of the constructor, which also serves code that
 * already holds a repository.
 */
package com.example.debtinex.ui.viewmodel;

import com.example.debtinex.data.repository.PersonRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DebtsViewModel_Factory implements Factory<DebtsViewModel> {
  /**
   * Looked up lazily on each get() call.
   */
  private final Provider<PersonRepository> personRepositoryProvider;

  public DebtsViewModel_Factory(Provider<PersonRepository> personRepositoryProvider) {
    this.personRepositoryProvider = personRepositoryProvider;
  }

  @Override
  public DebtsViewModel get() {
    return newInstance(personRepositoryProvider.get());
  }

  public static DebtsViewModel_Factory create(Provider<PersonRepository> personRepositoryProvider) {
    return new DebtsViewModel_Factory(personRepositoryProvider);
  }

  public static DebtsViewModel newInstance(PersonRepository personRepository) {
    return new DebtsViewModel(personRepository);
  }
}
