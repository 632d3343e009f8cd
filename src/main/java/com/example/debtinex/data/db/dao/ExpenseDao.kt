/*
 * Room access to the expense table: Flow queries feed live lists that leave out soft-deleted rows,
 * while suspend calls do one-shot reads and writes. Deletes are normally tombstones that set
 * deleted_at and updated_at to one instant, so changedSince later reports them along with edits.
 * getById has no deleted_at filter and can return a tombstone.
 */
package com.example.debtinex.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.debtinex.data.db.entity.ExpenseEntity
import com.example.debtinex.data.sync.SyncClock
import kotlinx.coroutines.flow.Flow
import java.util.Date
import java.util.UUID

@Dao
interface ExpenseDao {
    @Query("SELECT * FROM expense WHERE deleted_at IS NULL ORDER BY date DESC")
    fun getAll(): Flow<List<ExpenseEntity>>

    @Query("SELECT * FROM expense WHERE id = :id")
    suspend fun getById(id: UUID): ExpenseEntity?

    @Query("SELECT * FROM expense WHERE date BETWEEN :start AND :end AND deleted_at IS NULL ORDER BY date DESC")
    fun getByDateRange(start: Date, end: Date): Flow<List<ExpenseEntity>>

    /**
     * The comparison is strict, so a row whose updated_at equals since is not returned; tombstoned
     * rows are included.
     */
    @Query("SELECT * FROM expense WHERE updated_at > :since")
    suspend fun changedSince(since: Date): List<ExpenseEntity>

    /**
     * Stamps updated_at, so moved expenses are picked up by changedSince.
     */
    @Query("UPDATE expense SET category_id = :newId, updated_at = :at WHERE category_id = :oldId AND deleted_at IS NULL")
    suspend fun reassignCategory(oldId: UUID, newId: UUID, at: Date = SyncClock.now())

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(row: ExpenseEntity)

    @Query("UPDATE expense SET deleted_at = :at, updated_at = :at WHERE id = :id")
    suspend fun softDelete(id: UUID, at: Date = Date())

    /**
     * Rows that are already tombstoned are skipped, so their earlier deletion times stay
     * unchanged.
     */
    @Query("UPDATE expense SET deleted_at = :at, updated_at = :at WHERE deleted_at IS NULL")
    suspend fun softDeleteAll(at: Date = Date())

    @Insert
    suspend fun insert(expense: ExpenseEntity)

    @Update
    suspend fun update(expense: ExpenseEntity)

    @Delete
    suspend fun delete(expense: ExpenseEntity)

    /**
     * Hard delete of every row, tombstones included, so changedSince has nothing left to report
     * for them.
     */
    @Query("DELETE FROM expense")
    suspend fun deleteAll()
}
