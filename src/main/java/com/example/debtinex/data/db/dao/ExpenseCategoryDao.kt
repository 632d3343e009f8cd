package com.example.debtinex.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import com.example.debtinex.data.db.entity.ExpenseCategoryEntity
import kotlinx.coroutines.flow.Flow
import java.util.Date
import java.util.UUID

/**
 * Room DAO for expense categories; soft-deleted rows stay in the table as tombstones with
 * deleted_at set.
 */
@Dao
interface ExpenseCategoryDao {
    /**
     * Active list keeps creation order, while the archived list below sorts by name.
     */
    @Query("SELECT * FROM expense_category WHERE is_archived = 0 AND deleted_at IS NULL ORDER BY created_at")
    fun getActive(): Flow<List<ExpenseCategoryEntity>>

    @Query("SELECT * FROM expense_category WHERE is_archived = 1 AND deleted_at IS NULL ORDER BY name")
    fun getArchived(): Flow<List<ExpenseCategoryEntity>>

    /**
     * Includes archived and soft-deleted rows, unlike the flows above.
     */
    @Query("SELECT * FROM expense_category ORDER BY created_at")
    suspend fun getAllSortedByCreatedAt(): List<ExpenseCategoryEntity>

    @Query("SELECT * FROM expense_category WHERE id = :id")
    suspend fun getById(id: UUID): ExpenseCategoryEntity?

    @Query("SELECT * FROM expense_category WHERE updated_at > :since")
    suspend fun changedSince(since: Date): List<ExpenseCategoryEntity>

    /**
     * An incoming row fully replaces the local one with the same id, updated in place so the
     * expenses' ON DELETE SET NULL does not fire as it would with REPLACE.
     */
    @Upsert
    suspend fun upsert(row: ExpenseCategoryEntity)

    /** Soft delete — keeps the row as a tombstone. */
    @Query("UPDATE expense_category SET deleted_at = :at, updated_at = :at WHERE id = :id")
    suspend fun softDelete(id: UUID, at: Date = Date())

    @Insert
    suspend fun insert(category: ExpenseCategoryEntity)

    @Update
    suspend fun update(category: ExpenseCategoryEntity)

    @Delete
    suspend fun delete(category: ExpenseCategoryEntity)

    /**
     * Hard delete removes the row outright, leaving no tombstone for changedSince to return.
     */
    @Query("DELETE FROM expense_category WHERE id = :id")
    suspend fun deleteById(id: UUID)

    /**
     * Counts every default row, including archived and soft-deleted ones.
     */
    @Query("SELECT COUNT(*) FROM expense_category WHERE is_default = 1")
    suspend fun countDefaults(): Int
}
