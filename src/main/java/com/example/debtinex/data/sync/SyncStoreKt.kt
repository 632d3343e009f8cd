@file:JvmName("SyncStoreKt")

package com.example.debtinex.data.sync

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Declared at top level so the "sync" file is backed by one DataStore per process.
 */
internal val Context.syncStore by preferencesDataStore(name = "sync")
