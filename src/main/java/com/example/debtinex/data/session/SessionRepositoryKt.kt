@file:JvmName("SessionRepositoryKt")

package com.example.debtinex.data.session

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Declared at top level so the "session" file is backed by one DataStore per process.
 */
internal val Context.sessionStore: DataStore<Preferences> by preferencesDataStore(name = "session")
