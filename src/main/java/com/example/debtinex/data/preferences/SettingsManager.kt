/*
 * Stores the default currency code and app theme in the shared "settings" DataStore. Both Flows
 * map each preferences snapshot and supply a default when a key is absent. The suspend setters
 * each write one key, which makes those flows emit again.
 */
package com.example.debtinex.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Declared at top level so the "settings" file is backed by one DataStore per process.
 */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

@Singleton
class SettingsManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val DEFAULT_CURRENCY = stringPreferencesKey("default_currency")
    private val APP_THEME = stringPreferencesKey("app_theme")

    // Currency
    val defaultCurrency: Flow<String> = context.dataStore.data.map {
        // An unset currency reads as "UZS", the same default that Transaction.currencyCode uses.
        it[DEFAULT_CURRENCY] ?: "UZS"
    }

    // Theme
    val appTheme: Flow<AppTheme> = context.dataStore.data.map {
        // The theme is stored as the enum name by setAppTheme. A missing or unrecognized string,
        // or "SYSTEM", falls back to SYSTEM.
        when (it[APP_THEME]) {
            "LIGHT" -> AppTheme.LIGHT
            "DARK" -> AppTheme.DARK
            else -> AppTheme.SYSTEM
        }
    }

    suspend fun setDefaultCurrency(code: String) {
        context.dataStore.edit { it[DEFAULT_CURRENCY] = code }
    }

    suspend fun setAppTheme(theme: AppTheme) {
        context.dataStore.edit { it[APP_THEME] = theme.name }
    }
}
