/*
 * Builds SettingsViewModel instances for Dagger by pulling a settings manager and four
 * repositories from their providers and passing them to the view-model constructor. The injector
 * calls create once with the five providers, then calls get each time a view model is needed.
 * newInstance is the plain constructor path: get uses it, and it can also be called without
 * providers.
 */
package com.example.debtinex.ui.viewmodel;

import com.example.debtinex.data.preferences.SettingsManager;
import com.example.debtinex.data.repository.ExpenseCategoryRepository;
import com.example.debtinex.data.repository.ExpenseRepository;
import com.example.debtinex.data.repository.PersonRepository;
import com.example.debtinex.data.repository.TransactionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * The providers are stored, not resolved, so no dependency is built until get runs.
   */
  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<PersonRepository> personRepositoryProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<ExpenseRepository> expenseRepositoryProvider;

  private final Provider<ExpenseCategoryRepository> categoryRepositoryProvider;

  public SettingsViewModel_Factory(Provider<SettingsManager> settingsManagerProvider,
      Provider<PersonRepository> personRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<ExpenseRepository> expenseRepositoryProvider,
      Provider<ExpenseCategoryRepository> categoryRepositoryProvider) {
    this.settingsManagerProvider = settingsManagerProvider;
    this.personRepositoryProvider = personRepositoryProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.expenseRepositoryProvider = expenseRepositoryProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
  }

  /**
   * Resolves all five providers afresh on every call, in constructor-argument order, so each call
   * yields a new SettingsViewModel. Whether the dependencies themselves are shared depends on how
   * their providers are scoped.
   */
  @Override
  public SettingsViewModel get() {
    return newInstance(settingsManagerProvider.get(), personRepositoryProvider.get(), transactionRepositoryProvider.get(), expenseRepositoryProvider.get(), categoryRepositoryProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<SettingsManager> settingsManagerProvider,
      Provider<PersonRepository> personRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<ExpenseRepository> expenseRepositoryProvider,
      Provider<ExpenseCategoryRepository> categoryRepositoryProvider) {
    return new SettingsViewModel_Factory(settingsManagerProvider, personRepositoryProvider, transactionRepositoryProvider, expenseRepositoryProvider, categoryRepositoryProvider);
  }

  /**
   * The argument order must match the SettingsViewModel constructor exactly, because get relies on
   * this method rather than calling the constructor itself.
   */
  public static SettingsViewModel newInstance(SettingsManager settingsManager,
      PersonRepository personRepository, TransactionRepository transactionRepository,
      ExpenseRepository expenseRepository, ExpenseCategoryRepository categoryRepository) {
    return new SettingsViewModel(settingsManager, personRepository, transactionRepository, expenseRepository, categoryRepository);
  }
}
