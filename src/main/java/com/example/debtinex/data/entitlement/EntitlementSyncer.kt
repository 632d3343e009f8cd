package com.example.debtinex.data.entitlement

import android.content.Context
import android.provider.Settings
import com.example.debtinex.data.remote.DebtinexApi
import com.example.debtinex.data.session.SessionRepository
import com.example.debtinex.data.sync.SyncEngine
import dagger.Lazy
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** High-level client logic that establishes the live tier. */
@Singleton
class EntitlementSyncer @Inject constructor(
    @ApplicationContext private val context: Context,
    private val entitlements: EntitlementRepository,
    private val session: SessionRepository,
    private val api: DebtinexApi,
    private val sync: Lazy<SyncEngine>
) {
    /**
     * SupervisorJob keeps one failed sync from cancelling the scope, so later syncInBackground
     * calls still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Runs [sync] in the background. */
    fun syncInBackground() {
        scope.launch { sync() }
    }

    suspend fun sync() {
        // Runs before any network call, so it still happens when a later call throws.
        entitlements.markClock()

        // Trial: the server reports the trial end for this device.
        val language = context.resources.configuration.locales[0].language
        // A null reply leaves the stored trial end unchanged.
        api.registerDevice(deviceHash(), "2.0.2", language)
            ?.let { entitlements.setTrialEnd(it) }

        // Subscription: fetch and store the signed entitlement for this account.
        session.token()?.let { token ->
            api.fetchEntitlement(token)?.let { entitlements.store(it.token) }
        }

        // Pull remote data if the local copy is stale.
        sync.get().syncIfStale()
    }

    /** SHA-256 of a stable per-install identifier; never the raw ANDROID_ID. */
    fun deviceHash(): String {
        // Every install without an ANDROID_ID hashes the same "unknown" string.
        val raw = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: "unknown"
        val digest = MessageDigest.getInstance("SHA-256")
        // Two lowercase hex digits per byte, so the result is always 64 characters.
        return digest.digest(raw.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
