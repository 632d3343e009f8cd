/*
 * Room access to the transaction table, whose name is quoted because TRANSACTION is an SQL
 * keyword. Flow reads give live lists and suspend calls give one-shot reads and writes. Deletion
 * is mostly by tombstone, one row, all rows or one person's rows at a time, with updated_at set to
 * the same instant so changedSince reports it.
 */
package com.example.debtinex.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.debtinex.data.db.entity.TransactionEntity
import kotlinx.coroutines.flow.Flow
import java.util.Date
import java.util.UUID

@Dao
interface TransactionDao {
    /**
     * No ORDER BY, so callers get rows in whatever order SQLite returns them.
     */
    @Query("SELECT * FROM `transaction` WHERE deleted_at IS NULL")
    fun getAll(): Flow<List<TransactionEntity>>

    @Query("SELECT * FROM `transaction` WHERE id = :id")
    suspend fun getById(id: UUID): TransactionEntity?

    @Query("SELECT * FROM `transaction` WHERE person_id = :personId AND deleted_at IS NULL ORDER BY date")
    fun getByPerson(personId: UUID): Flow<List<TransactionEntity>>

    /**
     * Unlike getByPerson, this has no deleted_at filter, so tombstoned children are included.
     */
    @Query("SELECT * FROM `transaction` WHERE parent_repayment_id = :parentId")
    fun getChildren(parentId: UUID): Flow<List<TransactionEntity>>

    @Query("SELECT * FROM `transaction` WHERE updated_at > :since")
    suspend fun changedSince(since: Date): List<TransactionEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(row: TransactionEntity)

    @Query("UPDATE `transaction` SET deleted_at = :at, updated_at = :at WHERE id = :id")
    suspend fun softDelete(id: UUID, at: Date = Date())

    @Query("UPDATE `transaction` SET deleted_at = :at, updated_at = :at WHERE deleted_at IS NULL")
    suspend fun softDeleteAll(at: Date = Date())

    /**
     * Tombstones only this person's rows that are still live, leaving rows deleted earlier
     * untouched.
     */
    @Query("UPDATE `transaction` SET deleted_at = :at, updated_at = :at WHERE person_id = :personId AND deleted_at IS NULL")
    suspend fun softDeleteByPerson(personId: UUID, at: Date = Date())

    @Insert
    suspend fun insert(transaction: TransactionEntity)

    @Update
    suspend fun update(transaction: TransactionEntity)

    @Delete
    suspend fun delete(transaction: TransactionEntity)

    @Query("DELETE FROM `transaction`")
    suspend fun deleteAll()

    /**
     * Removes this person's rows outright, tombstones included.
     */
    @Query("DELETE FROM `transaction` WHERE person_id = :personId")
    suspend fun deleteByPerson(personId: UUID)
}
