/*
 * Keeps an app passcode as a SHA-256 hex hash in private preferences, together with flags for
 * whether the passcode and biometric unlock are on. setPasscode stores the hash and sets the
 * enabled flag. verifyPasscode hashes the entered PIN the same way and compares the two strings.
 * disablePasscode removes the hash and clears both flags.
 */
package com.example.debtinex.util

import android.content.Context
import android.content.SharedPreferences
import java.security.MessageDigest

object PasscodeManager {
    private const val PREFS_NAME = "passcode_prefs"
    private const val KEY_HASH = "passcode_hash"
    private const val KEY_ENABLED = "passcode_enabled"
    private const val KEY_BIOMETRIC = "biometric_enabled"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun isPasscodeEnabled(context: Context): Boolean =
        prefs(context).getBoolean(KEY_ENABLED, false)

    fun isBiometricEnabled(context: Context): Boolean =
        prefs(context).getBoolean(KEY_BIOMETRIC, false)

    fun setPasscode(context: Context, pin: String) {
        prefs(context).edit()
            .putString(KEY_HASH, hash(pin))
            .putBoolean(KEY_ENABLED, true)
            .apply()
    }

    /**
     * Clearing the biometric flag here means biometric unlock is off whenever the passcode is off.
     */
    fun disablePasscode(context: Context) {
        prefs(context).edit()
            .remove(KEY_HASH)
            .putBoolean(KEY_ENABLED, false)
            .putBoolean(KEY_BIOMETRIC, false)
            .apply()
    }

    fun setBiometric(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_BIOMETRIC, enabled).apply()
    }

    fun verifyPasscode(context: Context, pin: String): Boolean {
        // With no stored hash every PIN fails, whatever the enabled flag says.
        val stored = prefs(context).getString(KEY_HASH, null) ?: return false
        return hash(pin) == stored
    }

    // SHA-256 of the PIN as lowercase hex
    private fun hash(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = digest.digest(input.toByteArray(Charsets.UTF_8))
        // Each of the 32 digest bytes becomes two lowercase hex digits, so the stored value is
        // always 64 characters long.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
