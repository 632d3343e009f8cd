/*
 * Room access to the expense_template table, with a live Flow list of templates that are not
 * soft-deleted, ordered by creation time, and suspend calls for single reads and writes. Soft
 * deletes stamp deleted_at and updated_at together, so changedSince reports them.
 */
package com.example.debtinex.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.debtinex.data.db.entity.ExpenseTemplateEntity
import kotlinx.coroutines.flow.Flow
import java.util.Date
import java.util.UUID

@Dao
interface ExpenseTemplateDao {
    @Query("SELECT * FROM expense_template WHERE deleted_at IS NULL ORDER BY created_at")
    fun getAll(): Flow<List<ExpenseTemplateEntity>>

    /**
     * No deleted_at filter, so a tombstoned template is still returned.
     */
    @Query("SELECT * FROM expense_template WHERE id = :id")
    suspend fun getById(id: UUID): ExpenseTemplateEntity?

    @Query("SELECT * FROM expense_template WHERE updated_at > :since")
    suspend fun changedSince(since: Date): List<ExpenseTemplateEntity>

    /**
     * With REPLACE, an incoming row whose id already exists takes the stored row's place whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(row: ExpenseTemplateEntity)

    @Query("UPDATE expense_template SET deleted_at = :at, updated_at = :at WHERE id = :id")
    suspend fun softDelete(id: UUID, at: Date = Date())

    @Insert
    suspend fun insert(template: ExpenseTemplateEntity)

    @Update
    suspend fun update(template: ExpenseTemplateEntity)

    @Delete
    suspend fun delete(template: ExpenseTemplateEntity)

    @Query("DELETE FROM expense_template WHERE id = :id")
    suspend fun deleteById(id: UUID)
}
