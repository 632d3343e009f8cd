package com.example.debtinex.data.repository

import com.example.debtinex.data.db.dao.ExpenseCategoryDao
import com.example.debtinex.data.db.dao.ExpenseDao
import com.example.debtinex.data.db.entity.ExpenseEntity
import com.example.debtinex.data.model.Expense
import com.example.debtinex.data.model.ExpenseCategory
import com.example.debtinex.data.sync.SyncEngine
import dagger.Lazy
import java.math.BigDecimal
import java.util.Date
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class ExpenseRepository @Inject constructor(
    private val expenseDao: ExpenseDao,
    private val categoryDao: ExpenseCategoryDao,
    private val sync: Lazy<SyncEngine>
) {
    /**
     * Each emission re-maps the whole list, so 50 expenses that have a categoryId cost 50 category
     * lookups per emission.
     */
    fun getAllExpenses(): Flow<List<Expense>> = expenseDao.getAll().map { it.map { e -> e.toDomain() } }

    fun getExpensesByRange(start: Date, end: Date): Flow<List<Expense>> {
        return expenseDao.getByDateRange(start, end).map { list -> list.map { it.toDomain() } }
    }

    /**
     * The caller passes no id or createdAt, so those come from ExpenseEntity defaults.
     */
    suspend fun addExpense(amount: BigDecimal, currencyCode: String, date: Date, note: String?, categoryId: UUID?) {
        expenseDao.insert(ExpenseEntity(
            amount = amount,
            currencyCode = currencyCode,
            date = date,
            note = note,
            categoryId = categoryId
        ))
        // If the insert throws, this line is never reached and no sync is requested.
        sync.get().requestSync()
    }

    /**
     * Keeps the expense's id and createdAt and stores only the category's id, so a null category
     * clears the link.
     */
    suspend fun updateExpense(expense: Expense) {
        expenseDao.update(ExpenseEntity(
            id = expense.id,
            amount = expense.amount,
            currencyCode = expense.currencyCode,
            date = expense.date,
            note = expense.note,
            categoryId = expense.category?.id,
            createdAt = expense.createdAt
        ))
        sync.get().requestSync()
    }

    suspend fun deleteExpense(expense: Expense) {
        expenseDao.softDelete(expense.id)
        sync.get().requestSync()
    }

    suspend fun deleteAllExpenses() {
        expenseDao.softDeleteAll()
        sync.get().requestSync()
    }

    private suspend fun ExpenseEntity.toDomain(): Expense {
        // A categoryId with no matching category row gives a null category rather than an error.
        val category = categoryId?.let { id ->
            categoryDao.getById(id)?.let { ExpenseCategory(it.id, it.name, it.icon, it.colorHex, it.isDefault, it.isArchived) }
        }

        return Expense(
            id = id,
            amount = amount,
            currencyCode = currencyCode,
            date = date,
            note = note,
            category = category,
            createdAt = createdAt
        )
    }
}
