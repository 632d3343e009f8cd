/*
 * Hilt wiring for the local Room store. One app-wide AppDatabase is built from the application
 * context with two schema migrations registered. Each DAO is then handed out from that single
 * instance, so every class that injects a DAO reads and writes the same database.
 */
package com.example.debtinex.di

import android.content.Context
import androidx.room.Room
import com.example.debtinex.data.db.AppDatabase
import com.example.debtinex.data.db.MIGRATION_1_2
import com.example.debtinex.data.db.MIGRATION_2_3
import com.example.debtinex.data.db.dao.ExpenseCategoryDao
import com.example.debtinex.data.db.dao.ExpenseDao
import com.example.debtinex.data.db.dao.ExpenseTemplateDao
import com.example.debtinex.data.db.dao.PersonDao
import com.example.debtinex.data.db.dao.TransactionDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Installed in SingletonComponent, so these bindings live as long as the application.
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * The singleton scope keeps one database object per process. Room chains the registered
     * migrations by their start and end versions when the file on disk is older, and fails to open
     * if no path reaches the current version.
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "debtinex.db")
            .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
            .build()

    /**
     * These providers are unscoped: each injection asks the singleton database for its DAO rather
     * than caching one here.
     */
    @Provides fun providePersonDao(db: AppDatabase): PersonDao = db.personDao()
    @Provides fun provideTransactionDao(db: AppDatabase): TransactionDao = db.transactionDao()
    @Provides fun provideExpenseDao(db: AppDatabase): ExpenseDao = db.expenseDao()
    @Provides fun provideExpenseCategoryDao(db: AppDatabase): ExpenseCategoryDao = db.expenseCategoryDao()
    @Provides fun provideExpenseTemplateDao(db: AppDatabase): ExpenseTemplateDao = db.expenseTemplateDao()
}
