package com.example.debtinex.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.debtinex.data.sync.SyncClock
import java.util.Date
import java.util.UUID

/**
 * Archiving sets isArchived and archivedAt, distinct from soft deletion through deletedAt;
 * currencies defaults to a single "UZS" entry.
 */
@Entity(tableName = "persons")
data class PersonEntity(
    @PrimaryKey
    val id: UUID = UUID.randomUUID(),
    val name: String,
    val currencies: List<String> = listOf("UZS"), // Multiple currencies
    val createdAt: Date = Date(),
    val reminderDate: Date? = null,
    val isArchived: Boolean = false,
    val archivedAt: Date? = null,
    val updatedAt: Date = SyncClock.now(),
    val deletedAt: Date? = null
)
