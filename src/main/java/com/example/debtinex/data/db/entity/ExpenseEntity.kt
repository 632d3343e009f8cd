package com.example.debtinex.data.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.example.debtinex.data.sync.SyncClock
import java.math.BigDecimal
import java.util.Date
import java.util.UUID

/**
 * Deleting a category keeps its expenses and clears their categoryId to null; the date and
 * categoryId indices serve lookups and this foreign key.
 */
@Entity(
    tableName = "expenses",
    foreignKeys = [
        ForeignKey(
            entity = CategoryEntity::class,
            parentColumns = ["id"],
            childColumns = ["categoryId"],
            onDelete = ForeignKey.SET_NULL
        )
    ],
    indices = [Index(value = ["date"]), Index(value = ["categoryId"])]
)
/**
 * updatedAt comes from SyncClock while createdAt and date use the device clock; deletedAt set
 * means the row is soft-deleted but kept in the table.
 */
data class ExpenseEntity(
    @PrimaryKey
    val id: UUID = UUID.randomUUID(),
    val amount: BigDecimal,
    val currencyCode: String = "UZS",
    val date: Date = Date(),
    val note: String? = null,
    val categoryId: UUID? = null,
    val createdAt: Date = Date(),
    val updatedAt: Date = SyncClock.now(),
    val deletedAt: Date? = null
)
