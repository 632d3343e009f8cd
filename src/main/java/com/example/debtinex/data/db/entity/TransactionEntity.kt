package com.example.debtinex.data.db.entity

import com.example.debtinex.data.model.TransactionType
import com.example.debtinex.data.sync.SyncClock
import java.math.BigDecimal
import java.util.Date
import java.util.UUID

/**
 * Each new instance gets a fresh random id unless one is passed in. The updatedAt default comes
 * from SyncClock rather than Date(), and deletedAt stays null until the row is removed.
 */
data class TransactionEntity(
    val id: UUID = UUID.randomUUID(),
    val personId: UUID,
    val parentTransactionId: UUID? = null,
    val amount: BigDecimal,
    val type: TransactionType,
    val note: String = "",
    val date: Date = Date(),
    val currencyCode: String = "UZS",
    val updatedAt: Date = SyncClock.now(),
    val deletedAt: Date? = null
)
