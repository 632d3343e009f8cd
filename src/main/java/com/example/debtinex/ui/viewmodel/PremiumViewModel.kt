/*
 * Exposes the premium entitlement and the sign-in state to the UI, and runs a device login flow.
 * On creation it records whether a session token exists and starts an entitlement sync. beginLogin
 * asks the API for a deep link and a nonce, publishes the link for the UI to open, then polls
 * until a session arrives. Once one does, it stores the token, sets signedIn and syncs again. The
 * UI should call consumeLoginLink after handling the link so it is acted on only once.
 */
package com.example.debtinex.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.debtinex.data.entitlement.Entitlement
import com.example.debtinex.data.entitlement.EntitlementRepository
import com.example.debtinex.data.entitlement.EntitlementSyncer
import com.example.debtinex.data.entitlement.PremiumFeature
import com.example.debtinex.data.remote.DebtinexApi
import com.example.debtinex.data.session.SessionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class PremiumViewModel @Inject constructor(
    private val entitlements: EntitlementRepository,
    private val session: SessionRepository,
    private val syncer: EntitlementSyncer,
    private val api: DebtinexApi,
) : ViewModel() {

    /**
     * Keeps the repository flow collected for 5 seconds after the last collector leaves, and reads
     * UNKNOWN until it first emits.
     */
    val entitlement: StateFlow<Entitlement> =
        entitlements.entitlement.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), Entitlement.UNKNOWN)

    private val _loginLink = MutableStateFlow<String?>(null)
    val loginLink: StateFlow<String?> = _loginLink.asStateFlow()

    private val _signedIn = MutableStateFlow(false)
    val signedIn: StateFlow<Boolean> = _signedIn.asStateFlow()

    init {
        viewModelScope.launch {
            _signedIn.value = session.token() != null
            sync()
        }
    }

    fun allows(feature: PremiumFeature): Boolean = entitlement.value.allows(feature)

    fun sync() = viewModelScope.launch { syncer.sync() }

    fun beginLogin() = viewModelScope.launch {
        // A null start response ends the attempt with no link published and no polling.
        val start = api.startLogin(syncer.deviceHash()) ?: return@launch
        _loginLink.value = start.deepLink
        pollUntilSignedIn(start.nonce)
    }

    fun consumeLoginLink() { _loginLink.value = null }

    // Polls every 2 seconds, at most 60 times, and stores the session token once the login completes.
    private suspend fun pollUntilSignedIn(nonce: String) {
        var session: DebtinexApi.Session? = null
        repeat(60) {
            // Once a session is found, the remaining iterations skip the delay, so the wait ends
            // early; the worst case is 60 × 2 s = 120 s.
            if (session != null) return@repeat
            delay(2_000)
            session = api.pollLogin(nonce)
        }
        session?.let {
            // The local session variable shadows the repository property, hence this.session.
            this.session.store(it.token)
            _signedIn.value = true
            sync()
        }
    }

    fun signOut() = viewModelScope.launch {
        // Clears both the stored session and the entitlement token; no sync follows.
        session.clear()
        entitlements.clearToken()
        _signedIn.value = false
    }
}
