package com.example.debtinex.data.entitlement

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Holds this device's entitlement token and trial end; read [entitlement] for the current state.
 *
 * Anti-rollback: a [clockMarkKey] high-water mark is kept so a device whose clock was set
 * backwards is detected: any time read earlier than the highest time ever recorded counts as
 * the high-water mark itself.
 */
@Singleton
class EntitlementRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val tokenKey = stringPreferencesKey("entitlement_token")
    private val trialEndsKey = longPreferencesKey("trial_ends_at")
    /**
     * Keys are persisted names; renaming one orphans its stored value.
     */
    private val clockMarkKey = longPreferencesKey("clock_high_water_mark")

    /** Current entitlement, recomputed whenever the stored preferences change. */
    val entitlement: Flow<Entitlement> = context.entitlementStore.data.map { prefs ->
        val mark = prefs[clockMarkKey]
        // A valid token always wins.
        val fromToken = prefs[tokenKey]?.let { EntitlementToken.verify(it, effectiveNow(mark)) }
        // Stored as epoch milliseconds by setTrialEnd, so it compares directly with Date.time.
        val trialEndsMs = prefs[trialEndsKey]
        // When no valid token is found, the trial decides: no stored end, or an end still in the
        // future, gives UNKNOWN; a passed end gives FREE.
        fromToken ?: when {
            trialEndsMs == null -> Entitlement.UNKNOWN
            // The trial end is compared against the effective (never rolled-back) time.
            trialEndsMs > effectiveNow(mark).time -> Entitlement.UNKNOWN
            else -> Entitlement.FREE
        }
    }

    /**
     * Takes only the first emission, a one-off snapshot rather than a stream.
     */
    suspend fun current(): Entitlement = entitlement.first()

    /** Store a signed token. */
    suspend fun store(token: String) {
        context.entitlementStore.edit { it[tokenKey] = token }
    }

    /** Remove a stored token. */
    suspend fun clearToken() {
        context.entitlementStore.edit { it.remove(tokenKey) }
    }

    suspend fun setTrialEnd(endsAt: Date) {
        context.entitlementStore.edit { it[trialEndsKey] = endsAt.time }
    }

    /**
     * Reads stored data directly; null when no trial end has been set.
     */
    suspend fun trialEnd(): Date? = context.entitlementStore.data.first()[trialEndsKey]?.let { Date(it) }

    /** Advance the anti-rollback high-water mark to the current time if it is later. */
    suspend fun markClock() {
        context.entitlementStore.edit {
            // A missing mark counts as 0, so the first call always stores the current time.
            val prev = it[clockMarkKey] ?: 0L
            // Taking the max inside one edit keeps the mark from ever moving backwards, even if
            // the clock was set back between calls.
            it[clockMarkKey] = maxOf(prev, System.currentTimeMillis())
        }
    }

    /** A time read can never be earlier than the high-water mark of the highest time ever recorded. */
    internal fun effectiveNow(clockMark: Long?): Date =
        Date(maxOf(System.currentTimeMillis(), clockMark ?: 0L))
}
