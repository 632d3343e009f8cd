/*
 * Records a person's transactions through the DAO and keeps the sync engine informed of changes.
 * Every write method awaits its DAO call before calling requestSync, so a sync is requested only
 * after the local change has been made. The engine is injected lazily and resolved on the first
 * write. Updates rebuild the whole entity from the domain object rather than patching single
 * fields.
 */
package com.example.debtinex.data.repository

import com.example.debtinex.data.db.dao.TransactionDao
import com.example.debtinex.data.db.entity.TransactionEntity
import com.example.debtinex.data.model.Transaction
import com.example.debtinex.data.model.TransactionType
import com.example.debtinex.data.sync.SyncEngine
import dagger.Lazy
import java.math.BigDecimal
import java.util.Date
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TransactionRepository @Inject constructor(
    private val transactionDao: TransactionDao,
    private val sync: Lazy<SyncEngine>,
) {
    suspend fun addTransaction(
        personId: UUID,
        amount: BigDecimal,
        type: TransactionType,
        note: String,
        date: Date,
        currencyCode: String,
        parentTransactionId: UUID? = null,
    ): UUID {
        // No id is passed, so it comes from the entity's default. That same id is returned, for
        // example to serve as the parentTransactionId of a later transaction.
        val entity = TransactionEntity(
            type = type,
            personId = personId,
            parentTransactionId = parentTransactionId,
            amount = amount,
            note = note,
            date = date,
            currencyCode = currencyCode,
        )
        transactionDao.insert(entity)
        sync.get().requestSync()
        return entity.id
    }

    suspend fun updateTransaction(transaction: Transaction) {
        transactionDao.update(
            TransactionEntity(
                id = transaction.id,
                type = transaction.type,
                personId = transaction.personId,
                parentTransactionId = transaction.parentTransactionId,
                amount = transaction.amount,
                note = transaction.note,
                date = transaction.date,
                currencyCode = transaction.currencyCode,
            )
        )
        sync.get().requestSync()
    }

    suspend fun deleteTransaction(transaction: Transaction) {
        transactionDao.softDelete(transaction.id)
        sync.get().requestSync()
    }

    /**
     * A single sync request covers the whole bulk delete.
     */
    suspend fun deleteAllTransactions() {
        transactionDao.softDeleteAll()
        sync.get().requestSync()
    }
}
