/*
 * Keeps the session token in the "session" Preferences DataStore: store writes it, token reads it,
 * and clear removes it. Every call suspends on DataStore I/O.
 */
package com.example.debtinex.data.session

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * Holds the account session token; no token means a guest.
 */
@Singleton
class SessionRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val tokenKey = stringPreferencesKey("session_token")

    /**
     * first() takes one snapshot and does not keep observing; a missing key gives null, which
     * means guest.
     */
    suspend fun token(): String? = context.sessionStore.data.first()[tokenKey]

    suspend fun store(token: String) {
        context.sessionStore.edit { it[tokenKey] = token }
    }

    suspend fun clear() {
        // Removing a key that was never stored leaves the store as it is.
        context.sessionStore.edit { it.remove(tokenKey) }
    }
}
