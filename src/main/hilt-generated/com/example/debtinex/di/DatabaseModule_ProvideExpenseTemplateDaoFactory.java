/*
 * Supplies the expense-template DAO to Dagger by taking an AppDatabase from dbProvider and passing
 * it to provideExpenseTemplateDao on DatabaseModule.INSTANCE. get() and the static
 * provideExpenseTemplateDao share that path, so code already holding a database can call the
 * static method directly.
 */
package com.example.debtinex.di;

import com.example.debtinex.data.db.AppDatabase;
import com.example.debtinex.data.db.dao.ExpenseTemplateDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideExpenseTemplateDaoFactory implements Factory<ExpenseTemplateDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideExpenseTemplateDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ExpenseTemplateDao get() {
    return provideExpenseTemplateDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideExpenseTemplateDaoFactory create(
      Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideExpenseTemplateDaoFactory(dbProvider);
  }

  public static ExpenseTemplateDao provideExpenseTemplateDao(AppDatabase db) {
    // Throws a NullPointerException if the module returns null, instead of passing null on.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideExpenseTemplateDao(db));
  }
}
