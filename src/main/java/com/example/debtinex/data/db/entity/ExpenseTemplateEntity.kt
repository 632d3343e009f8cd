/*
 * Defines a named expense preset in the expense_template table; its category, amount and note may
 * each stay null.
 */
package com.example.debtinex.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.debtinex.data.sync.SyncClock
import java.math.BigDecimal
import java.util.Date
import java.util.UUID

@Entity(
    tableName = "expense_template"
)
/**
 * createdAt holds epoch milliseconds rather than a Date, and category_id has no foreign key, so
 * deleting a category leaves it unchanged.
 */
data class ExpenseTemplateEntity(
    @PrimaryKey
    val id: UUID = UUID.randomUUID(),
    val name: String,
    @ColumnInfo(name = "category_id")
    val categoryId: UUID? = null,
    val amount: BigDecimal? = null,
    val note: String? = null,
    @ColumnInfo(name = "created_at")
    val createdAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "updated_at")
    val updatedAt: Date = SyncClock.now(),
    @ColumnInfo(name = "deleted_at")
    val deletedAt: Date? = null
)
