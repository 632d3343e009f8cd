/*
 * Defines the Room row for a person in the person table, with a currency list, an optional
 * reminder date, and archive and deletion markers.
 */
package com.example.debtinex.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.debtinex.data.sync.SyncClock
import java.util.Date
import java.util.UUID

/**
 * The currencies list defaults to one entry, UZS, and because it is a List it needs a Room type
 * converter to fit in a single column.
 */
@Entity(tableName = "person")
data class PersonEntity(
    @PrimaryKey
    val id: UUID = UUID.randomUUID(),
    val name: String,
    val currencies: List<String> = listOf("UZS"), // Multiple currencies
    @ColumnInfo(name = "created_at")
    val createdAt: Date = Date(),
    @ColumnInfo(name = "reminder_date")
    val reminderDate: Date? = null,
    @ColumnInfo(name = "is_archived")
    val isArchived: Boolean = false,
    @ColumnInfo(name = "archived_at")
    val archivedAt: Date? = null,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Date = SyncClock.now(),
    @ColumnInfo(name = "deleted_at")
    val deletedAt: Date? = null
)
