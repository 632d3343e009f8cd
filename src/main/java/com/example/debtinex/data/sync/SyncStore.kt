package com.example.debtinex.data.sync

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.first
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Declared at top level so the "sync" file is backed by one DataStore per process.
 */
internal val Context.syncStore by preferencesDataStore(name = "sync")

/**
 * Persists the incremental-sync cursors and the "last synced" marker across app
 * restarts.
 */
@Singleton
class SyncStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val cursorKey = longPreferencesKey("cursor")
    private val pushedThroughKey = longPreferencesKey("pushed_through")
    private val lastSyncedKey = longPreferencesKey("last_synced_at")

    /** Stored pull cursor. 0 when nothing has been stored yet. */
    suspend fun cursor(): Long =
        context.syncStore.data.first()[cursorKey] ?: 0L

    /** Only ever moves the cursor forward. */
    suspend fun setCursor(value: Long) {
        // Read and write share one edit, so concurrent calls cannot lower the cursor. For example,
        // with 120 stored, setCursor(100) leaves 120.
        context.syncStore.edit { it[cursorKey] = maxOf(it[cursorKey] ?: 0L, value) }
    }

    /** Most-recent `updatedAt` recorded as pushed. */
    suspend fun pushedThrough(): Date =
        Date(context.syncStore.data.first()[pushedThroughKey] ?: 0L)

    suspend fun setPushedThrough(value: Date) {
        context.syncStore.edit {
            // The same forward-only rule applies to epoch milliseconds, so pushing an older batch
            // after a newer one keeps the later mark.
            it[pushedThroughKey] = maxOf(it[pushedThroughKey] ?: 0L, value.time)
        }
    }

    /** Wall-clock ms when the last sync was marked. 0 = never. */
    suspend fun lastSyncedAt(): Date =
        Date(context.syncStore.data.first()[lastSyncedKey] ?: 0L)

    suspend fun markSynced() {
        context.syncStore.edit { it[lastSyncedKey] = System.currentTimeMillis() }
    }

    /** Wipe everything so the next sync starts from scratch. */
    suspend fun resetForFullResync() {
        // A single edit resets all three together. Zero reads the same as absent, and this is the
        // only way to move the forward-only values back.
        context.syncStore.edit {
            it[cursorKey] = 0L
            it[pushedThroughKey] = 0L
            it[lastSyncedKey] = 0L
        }
    }
}
