/*
 * Creates ExpensesViewModel objects for Dagger from providers of the expense repository, category
 * repository and settings manager. Each get() resolves all three and passes them to newInstance,
 * the single place the constructor runs; create() and the public constructor both just store the
 * providers.
 */
package com.example.debtinex.ui.viewmodel;

import com.example.debtinex.data.preferences.SettingsManager;
import com.example.debtinex.data.repository.ExpenseCategoryRepository;
import com.example.debtinex.data.repository.ExpenseRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExpensesViewModel_Factory implements Factory<ExpensesViewModel> {
  /**
   * Providers are stored instead of instances so that each dependency is resolved only when get()
   * runs.
   */
  private final Provider<ExpenseRepository> expenseRepositoryProvider;

  private final Provider<ExpenseCategoryRepository> categoryRepositoryProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  public ExpensesViewModel_Factory(Provider<ExpenseRepository> expenseRepositoryProvider,
      Provider<ExpenseCategoryRepository> categoryRepositoryProvider,
      Provider<SettingsManager> settingsManagerProvider) {
    this.expenseRepositoryProvider = expenseRepositoryProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.settingsManagerProvider = settingsManagerProvider;
  }

  @Override
  public ExpensesViewModel get() {
    // Argument order follows the constructor; the three types all differ, so a misordered call
    // fails to compile rather than mixing up dependencies.
    return newInstance(expenseRepositoryProvider.get(), categoryRepositoryProvider.get(), settingsManagerProvider.get());
  }

  public static ExpensesViewModel_Factory create(
      Provider<ExpenseRepository> expenseRepositoryProvider,
      Provider<ExpenseCategoryRepository> categoryRepositoryProvider,
      Provider<SettingsManager> settingsManagerProvider) {
    return new ExpensesViewModel_Factory(expenseRepositoryProvider, categoryRepositoryProvider, settingsManagerProvider);
  }

  public static ExpensesViewModel newInstance(ExpenseRepository expenseRepository,
      ExpenseCategoryRepository categoryRepository, SettingsManager settingsManager) {
    return new ExpensesViewModel(expenseRepository, categoryRepository, settingsManager);
  }
}
