/*
 * Builds ImportViewModel objects for Dagger from providers of the expense, expense-category,
 * person and transaction repositories. The factory holds only the four providers; each get()
 * resolves them in constructor order and passes them to newInstance, which is the one place the
 * constructor is called. create() is an alternative to the public constructor, and newInstance
 * serves callers that already hold all four repositories.
 */
package com.example.debtinex.ui.viewmodel;

import com.example.debtinex.data.repository.ExpenseCategoryRepository;
import com.example.debtinex.data.repository.ExpenseRepository;
import com.example.debtinex.data.repository.PersonRepository;
import com.example.debtinex.data.repository.TransactionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImportViewModel_Factory implements Factory<ImportViewModel> {
  /**
   * Stored as providers so nothing is resolved until get() is called.
   */
  private final Provider<ExpenseRepository> expenseRepositoryProvider;

  private final Provider<ExpenseCategoryRepository> categoryRepositoryProvider;

  private final Provider<PersonRepository> personRepositoryProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  public ImportViewModel_Factory(Provider<ExpenseRepository> expenseRepositoryProvider,
      Provider<ExpenseCategoryRepository> categoryRepositoryProvider,
      Provider<PersonRepository> personRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider) {
    this.expenseRepositoryProvider = expenseRepositoryProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.personRepositoryProvider = personRepositoryProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
  }

  @Override
  public ImportViewModel get() {
    // All four parameter types are distinct, so a wrong argument order is caught at compile time.
    return newInstance(expenseRepositoryProvider.get(), categoryRepositoryProvider.get(), personRepositoryProvider.get(), transactionRepositoryProvider.get());
  }

  public static ImportViewModel_Factory create(
      Provider<ExpenseRepository> expenseRepositoryProvider,
      Provider<ExpenseCategoryRepository> categoryRepositoryProvider,
      Provider<PersonRepository> personRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider) {
    return new ImportViewModel_Factory(expenseRepositoryProvider, categoryRepositoryProvider, personRepositoryProvider, transactionRepositoryProvider);
  }

  /**
   * Takes ready-made repositories and performs no lookups of its own.
   */
  public static ImportViewModel newInstance(ExpenseRepository expenseRepository,
      ExpenseCategoryRepository categoryRepository, PersonRepository personRepository,
      TransactionRepository transactionRepository) {
    return new ImportViewModel(expenseRepository, categoryRepository, personRepository, transactionRepository);
  }
}
