package com.example.debtinex.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.example.debtinex.data.sync.SyncClock
import java.util.Date
import java.util.UUID

/**
 * User-managed expense category.
 *
 * Sync columns: `createdAt` is the create timestamp; `updatedAt` is the
 * row version; `deletedAt` is the soft-delete tombstone.
 */
@Entity(
    tableName = "expense_category",
    indices = [
        Index(value = ["is_archived"]),
    ],
)
/**
 * A new row gets a random UUID; createdAt uses Date() while updatedAt uses SyncClock.now(), so the
 * two may differ. Two categories with the same lowercased name, icon and colorHex give the same
 * duplicateHash, e.g. "Food", "cart" and "007AFF" give "food|cart|007AFF". Only the name is
 * lowercased; colorHex is compared as stored.
 */
data class ExpenseCategoryEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: UUID = UUID.randomUUID(),

    @ColumnInfo(name = "name")
    val name: String,

    /** Icon identifier. */
    @ColumnInfo(name = "icon")
    val icon: String,

    /** 6-char hex without `#` (e.g. `"007AFF"`). */
    @ColumnInfo(name = "color")
    val colorHex: String = "007AFF",

    @ColumnInfo(name = "is_default")
    val isDefault: Boolean = false,

    @ColumnInfo(name = "is_archived")
    val isArchived: Boolean = false,

    @ColumnInfo(name = "created_at")
    val createdAt: Date = Date(),

    /** Row version; defaults to [SyncClock.now]. */
    @ColumnInfo(name = "updated_at")
    val updatedAt: Date = SyncClock.now(),

    /** Soft-delete tombstone. Non-null = deleted. */
    @ColumnInfo(name = "deleted_at")
    val deletedAt: Date? = null,
) {
    /**
     * Duplicate-detection hash — case-insensitive name + icon + color.
     */
    @get:Ignore
    val duplicateHash: String
        get() = "${name.lowercase()}|$icon|$colorHex"
}
