/*
 * Room access to the person table: Flow lists split people who are not deleted into active and
 * archived sets by the is_archived flag, sorted by name, and suspend calls serve lookups, sync
 * reads and writes. Deletes are usually tombstones whose deleted_at and updated_at match, so
 * changedSince returns them.
 */
package com.example.debtinex.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.debtinex.data.db.entity.PersonEntity
import kotlinx.coroutines.flow.Flow
import java.util.Date
import java.util.UUID

@Dao
interface PersonDao {
    @Query("SELECT * FROM person WHERE is_archived = 0 AND deleted_at IS NULL ORDER BY name")
    fun getAllActive(): Flow<List<PersonEntity>>

    @Query("SELECT * FROM person WHERE is_archived = 1 AND deleted_at IS NULL ORDER BY name")
    fun getAllArchived(): Flow<List<PersonEntity>>

    /**
     * Emits null while no row has this id, and also emits tombstoned rows.
     */
    @Query("SELECT * FROM person WHERE id = :id")
    fun getById(id: UUID): Flow<PersonEntity?>

    /**
     * The match ignores case through SQLite lower(), which folds only ASCII letters, and archived
     * people can match; LIMIT 1 returns a single row when several share a name.
     */
    @Query("SELECT * FROM person WHERE lower(name) = lower(:name) AND deleted_at IS NULL LIMIT 1")
    suspend fun getByName(name: String): PersonEntity?

    @Query("SELECT * FROM person WHERE updated_at > :since")
    suspend fun changedSince(since: Date): List<PersonEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(row: PersonEntity)

    @Query("UPDATE person SET deleted_at = :at, updated_at = :at WHERE id = :id")
    suspend fun softDelete(id: UUID, at: Date = Date())

    /**
     * Only people not yet deleted are stamped, so older tombstones keep their times.
     */
    @Query("UPDATE person SET deleted_at = :at, updated_at = :at WHERE deleted_at IS NULL")
    suspend fun softDeleteAll(at: Date = Date())

    @Insert
    suspend fun insert(person: PersonEntity)

    @Update
    suspend fun update(person: PersonEntity)

    @Delete
    suspend fun delete(person: PersonEntity)

    @Query("DELETE FROM person")
    suspend fun deleteAll()
}
