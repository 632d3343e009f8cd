/*
 * Builds TransactionDetailViewModel from a SavedStateHandle plus person and transaction
 * repositories, each supplied through a stored provider. create captures the three providers, and
 * get resolves them in constructor order and hands them to newInstance, which invokes the
 * constructor.
 */
package com.example.debtinex.ui.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import com.example.debtinex.data.repository.PersonRepository;
import com.example.debtinex.data.repository.TransactionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TransactionDetailViewModel_Factory implements Factory<TransactionDetailViewModel> {
  /**
   * Keeping a provider for the SavedStateHandle lets each get call receive whatever handle the
   * provider yields at that moment, rather than one fixed when the factory was created.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<PersonRepository> personRepositoryProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  public TransactionDetailViewModel_Factory(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PersonRepository> personRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.personRepositoryProvider = personRepositoryProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
  }

  /**
   * Every call resolves all three providers and returns a fresh view model; nothing is cached
   * here.
   */
  @Override
  public TransactionDetailViewModel get() {
    return newInstance(savedStateHandleProvider.get(), personRepositoryProvider.get(), transactionRepositoryProvider.get());
  }

  public static TransactionDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PersonRepository> personRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider) {
    return new TransactionDetailViewModel_Factory(savedStateHandleProvider, personRepositoryProvider, transactionRepositoryProvider);
  }

  public static TransactionDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      PersonRepository personRepository, TransactionRepository transactionRepository) {
    return new TransactionDetailViewModel(savedStateHandle, personRepository, transactionRepository);
  }
}
