@file:JvmName("SettingsManagerKt")

package com.example.debtinex.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Declared at top level so the "settings" file is backed by one DataStore per process.
 */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
