/*
 * Room row for one money transaction owned by a person, optionally linked to a parent transaction,
 * with an update time from SyncClock and a nullable deletion time.
 */
package com.example.debtinex.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.debtinex.data.model.TransactionType
import com.example.debtinex.data.sync.SyncClock
import java.math.BigDecimal
import java.util.Date
import java.util.UUID

/**
 * Raw SQL must use the column names rather than the property names: parentTransactionId is stored
 * as parent_repayment_id. Each new row gets a random UUID, the current date and UZS currency
 * unless the caller supplies others.
 */
@Entity(tableName = "transaction")
data class TransactionEntity(
    @PrimaryKey
    val id: UUID = UUID.randomUUID(),
    @ColumnInfo(name = "person_id")
    val personId: UUID,
    @ColumnInfo(name = "parent_repayment_id")
    val parentTransactionId: UUID? = null,
    val amount: BigDecimal,
    val type: TransactionType,
    val note: String = "",
    val date: Date = Date(),
    @ColumnInfo(name = "currency_code")
    val currencyCode: String = "UZS",
    @ColumnInfo(name = "updated_at")
    val updatedAt: Date = SyncClock.now(),
    @ColumnInfo(name = "deleted_at")
    val deletedAt: Date? = null
)
