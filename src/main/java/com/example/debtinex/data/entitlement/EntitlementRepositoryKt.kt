/*
 * Provides the preferences store in which EntitlementRepository keeps its token, trial end and
 * clock high-water mark.
 */
@file:JvmName("EntitlementRepositoryKt")

package com.example.debtinex.data.entitlement

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Declared once at top level, so every Context reads and edits the same store instance.
 */
internal val Context.entitlementStore: DataStore<Preferences> by preferencesDataStore(name = "entitlement")
