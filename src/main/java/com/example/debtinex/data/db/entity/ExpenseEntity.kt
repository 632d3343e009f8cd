/*
 * Defines the Room row for one recorded expense in the expense table, with an optional link to a
 * category row.
 */
package com.example.debtinex.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.example.debtinex.data.sync.SyncClock
import java.math.BigDecimal
import java.util.Date
import java.util.UUID

/**
 * Deleting a category keeps its expenses and sets their category_id to null; the date and
 * category_id indexes speed lookups and joins on those columns.
 */
@Entity(
    tableName = "expense",
    foreignKeys = [
        ForeignKey(
            entity = ExpenseCategoryEntity::class,
            parentColumns = ["id"],
            childColumns = ["category_id"],
            onDelete = ForeignKey.SET_NULL
        )
    ],
    indices = [Index(value = ["date"]), Index(value = ["category_id"])]
)
data class ExpenseEntity(
    @PrimaryKey
    val id: UUID = UUID.randomUUID(),
    val amount: BigDecimal,
    @ColumnInfo(name = "currency_code")
    val currencyCode: String = "UZS",
    val date: Date = Date(),
    val note: String? = null,
    @ColumnInfo(name = "category_id")
    val categoryId: UUID? = null,
    @ColumnInfo(name = "created_at")
    val createdAt: Date = Date(),
    @ColumnInfo(name = "updated_at")
    val updatedAt: Date = SyncClock.now(),
    @ColumnInfo(name = "deleted_at")
    val deletedAt: Date? = null
)
