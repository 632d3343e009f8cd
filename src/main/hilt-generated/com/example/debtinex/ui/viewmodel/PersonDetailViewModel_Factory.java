/*
 * Creates PersonDetailViewModel objects for Dagger from providers of a SavedStateHandle, the
 * person repository and the transaction repository. get() resolves all three on each call and
 * passes them, in constructor order, to newInstance, which alone invokes the constructor; create()
 * simply wraps the three providers.
 */
package com.example.debtinex.ui.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import com.example.debtinex.data.repository.PersonRepository;
import com.example.debtinex.data.repository.TransactionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PersonDetailViewModel_Factory implements Factory<PersonDetailViewModel> {
  /**
   * The saved-state handle is looked up at get() time together with the repositories, so each call
   * receives whatever handle the provider yields then.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<PersonRepository> personRepositoryProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  public PersonDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PersonRepository> personRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.personRepositoryProvider = personRepositoryProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
  }

  @Override
  public PersonDetailViewModel get() {
    // The three types differ, so a reordered argument list would not compile.
    return newInstance(savedStateHandleProvider.get(), personRepositoryProvider.get(), transactionRepositoryProvider.get());
  }

  public static PersonDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PersonRepository> personRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider) {
    return new PersonDetailViewModel_Factory(savedStateHandleProvider, personRepositoryProvider, transactionRepositoryProvider);
  }

  public static PersonDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      PersonRepository personRepository, TransactionRepository transactionRepository) {
    return new PersonDetailViewModel(savedStateHandle, personRepository, transactionRepository);
  }
}
