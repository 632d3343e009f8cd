/*
 * Builds AddPersonViewModel objects for Dagger from a PersonRepository provider: get() resolves
 * the provider and hands the repository to newInstance, which is the one place the constructor is
 * called.
 */
package com.example.debtinex.ui.viewmodel;

import com.example.debtinex.data.repository.PersonRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddPersonViewModel_Factory implements Factory<AddPersonViewModel> {
  /**
   * Kept as a provider so the repository is looked up on each get() call rather than when the
   * factory is built.
   */
  private final Provider<PersonRepository> personRepositoryProvider;

  public AddPersonViewModel_Factory(Provider<PersonRepository> personRepositoryProvider) {
    this.personRepositoryProvider = personRepositoryProvider;
  }

  @Override
  public AddPersonViewModel get() {
    return newInstance(personRepositoryProvider.get());
  }

  public static AddPersonViewModel_Factory create(
      Provider<PersonRepository> personRepositoryProvider) {
    return new AddPersonViewModel_Factory(personRepositoryProvider);
  }

  public static AddPersonViewModel newInstance(PersonRepository personRepository) {
    return new AddPersonViewModel(personRepository);
  }
}
