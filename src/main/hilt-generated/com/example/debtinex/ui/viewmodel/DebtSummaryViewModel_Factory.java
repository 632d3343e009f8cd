/*
 * Produces DebtSummaryViewModel objects for Dagger: get() pulls a PersonRepository from its
 * provider and passes it to newInstance, which alone calls the constructor, while create() just
 * wraps a provider in a new factory.
 */
package com.example.debtinex.ui.viewmodel;

import com.example.debtinex.data.repository.PersonRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DebtSummaryViewModel_Factory implements Factory<DebtSummaryViewModel> {
  /**
   * Resolved at each get() call, not when the factory is constructed.
   */
  private final Provider<PersonRepository> personRepositoryProvider;

  public DebtSummaryViewModel_Factory(Provider<PersonRepository> personRepositoryProvider) {
    this.personRepositoryProvider = personRepositoryProvider;
  }

  @Override
  public DebtSummaryViewModel get() {
    return newInstance(personRepositoryProvider.get());
  }

  public static DebtSummaryViewModel_Factory create(
      Provider<PersonRepository> personRepositoryProvider) {
    return new DebtSummaryViewModel_Factory(personRepositoryProvider);
  }

  public static DebtSummaryViewModel newInstance(PersonRepository personRepository) {
    return new DebtSummaryViewModel(personRepository);
  }
}
