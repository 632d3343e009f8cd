/*
 * Draws a four-digit PIN pad with three uses: setting a new PIN, checking the current PIN before a
 * change, or unlocking the app. The typed digits live in local state. When the fourth digit
 * arrives, onComplete checks or stores the entry through PasscodeManager according to the current
 * step, clears the entry, and then either calls onSuccess or sets an error message. In unlock
 * mode, when the biometric flag is on and the device can authenticate, the framework
 * BiometricPrompt opens once on entry and again from the fingerprint key, and its success also
 * calls onSuccess.
 */
package com.example.debtinex.ui.screens.settings

import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.debtinex.R
import com.example.debtinex.util.PasscodeManager

/**
 * SET asks for a new PIN and its confirmation; CHANGE_OLD first checks the current PIN and then
 * continues as SET; UNLOCK checks the PIN (or biometrics when that flag is on) at app start.
 */
enum class PinMode { SET, CHANGE_OLD, UNLOCK }

private const val PIN_LENGTH = 4

@Composable
fun PinEntryScreen(
    mode: PinMode,
    onBack: () -> Unit,
    onSuccess: () -> Unit,
) {
    val context = LocalContext.current
    // The step starts at the given mode but can move on. CHANGE_OLD becomes SET once the current
    // PIN checks out, and the rest of the flow then runs as SET.
    var step by remember { mutableStateOf(mode) }
    // The first entry of a new PIN while its confirmation is asked for.
    var firstPin by remember { mutableStateOf<String?>(null) }
    var pin by remember { mutableStateOf("") }
    var errorRes by remember { mutableStateOf<Int?>(null) }

    // These strings are resolved here because stringResource works only during composition, not
    // inside the click handler or the effect that opens the prompt.
    val biometricTitle = stringResource(R.string.passcode_biometric_prompt)
    val biometricSubtitle = stringResource(R.string.passcode_biometric_subtitle)
    val usePasscode = stringResource(R.string.passcode_use_passcode)
    // Biometrics are offered only in unlock mode, and only when the user flag is on and the device
    // reports that it can authenticate.
    val offerBiometric = mode == PinMode.UNLOCK &&
        PasscodeManager.isBiometricEnabled(context) && canUseBiometric(context)
    // Both callers are gated by offerBiometric, so the prompt is only built after canUseBiometric
    // has passed its API 29 check.
    val askBiometric = {
        showBiometricPrompt(context, biometricTitle, biometricSubtitle, usePasscode, onSuccess)
    }
    // The effect is keyed on Unit, so the prompt opens once when the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        if (offerBiometric) askBiometric()
    }

    // Runs once per full entry. The old error is cleared first, and pin is reset at the end on
    // every branch, so each attempt starts from empty dots.
    val onComplete: (String) -> Unit = { entered ->
        errorRes = null
        when (step) {
            PinMode.UNLOCK ->
                if (PasscodeManager.verifyPasscode(context, entered)) onSuccess() else errorRes = R.string.passcode_wrong
            PinMode.CHANGE_OLD ->
                if (PasscodeManager.verifyPasscode(context, entered)) step = PinMode.SET else errorRes = R.string.passcode_wrong
            // SET takes two passes: the first entry is kept, and the second must match it. For
            // example, 1234 then 1234 stores the PIN and calls onSuccess. 1234 then 1235 drops the
            // first entry and shows the mismatch error, so the title goes back to set.
            PinMode.SET -> {
                val first = firstPin
                if (first == null) {
                    firstPin = entered
                } else if (first == entered) {
                    PasscodeManager.setPasscode(context, entered)
                    onSuccess()
                } else {
                    firstPin = null
                    errorRes = R.string.passcode_mismatch
                }
            }
        }
        pin = ""
    }

    val title = when {
        step == PinMode.UNLOCK -> R.string.passcode_enter
        step == PinMode.CHANGE_OLD -> R.string.passcode_enter_current
        firstPin != null -> R.string.passcode_confirm
        else -> R.string.passcode_set
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The fixed 48.dp height keeps the layout the same with or without the back control, which
        // unlock mode leaves out.
        Box(modifier = Modifier.fillMaxWidth().height(48.dp)) {
            if (mode != PinMode.UNLOCK) NavigateBackSurfaceLambda(onBack)()
        }
        Spacer(modifier = Modifier.height(32.dp))
        Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(40.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(modifier = Modifier.height(16.dp))
        Text(stringResource(title), fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            errorRes?.let { stringResource(it) } ?: "",
            color = MaterialTheme.colorScheme.error,
            fontSize = 14.sp
        )
        Spacer(modifier = Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Dot i is filled when i is below the entry length. For example, with pin "12", the
            // first two of the four dots are filled.
            repeat(PIN_LENGTH) { i ->
                Box(
                    modifier = Modifier
                        .size(14.dp)
                        .background(
                            if (i < pin.length) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.15f),
                            CircleShape
                        )
                )
            }
        }
        Spacer(modifier = Modifier.weight(1f))
        // The bottom row pairs zero with two special keys. The bio cell stays empty and disabled
        // unless biometrics are offered, which keeps the grid's shape.
        listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("bio", "0", "del")).forEach { keys ->
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp), modifier = Modifier.padding(vertical = 8.dp)) {
                keys.forEach { key ->
                    Box(
                        modifier = Modifier
                            .size(72.dp)
                            .background(
                                if (key.length == 1) MaterialTheme.colorScheme.surface else MaterialTheme.colorScheme.background,
                                CircleShape
                            )
                            .clickable(enabled = key.length == 1 || key == "del" || offerBiometric) {
                                // Delete on an empty entry changes nothing, because dropLast
                                // returns the empty string unchanged. Digits are ignored once four
                                // are entered, and the fourth digit submits right away.
                                when (key) {
                                    "del" -> pin = pin.dropLast(1)
                                    "bio" -> askBiometric()
                                    else -> if (pin.length < PIN_LENGTH) {
                                        pin += key
                                        if (pin.length == PIN_LENGTH) onComplete(pin)
                                    }
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        when (key) {
                            "del" -> Icon(Icons.AutoMirrored.Filled.Backspace, contentDescription = null)
                            "bio" -> if (offerBiometric) {
                                Icon(Icons.Default.Fingerprint, contentDescription = biometricTitle, modifier = Modifier.size(32.dp))
                            }
                            else -> Text(key, fontSize = 28.sp)
                        }
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(24.dp))
    }
}

/**
 * Requires API 29 or higher. The no-argument canAuthenticate is deprecated, hence the suppression.
 * A missing BiometricManager gives null, which does not equal BIOMETRIC_SUCCESS, so the result is
 * false.
 */
@Suppress("DEPRECATION")
private fun canUseBiometric(context: Context): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
        context.getSystemService(BiometricManager::class.java)?.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS

/**
 * The framework prompt; the negative button just closes it and leaves the PIN pad.
 */
private fun showBiometricPrompt(
    context: Context,
    title: String,
    subtitle: String,
    negative: String,
    onSuccess: () -> Unit,
) {
    // Callbacks run on the main thread through this executor. Only success is handled, so an error
    // or a failed match leaves the PIN pad in place. The CancellationSignal is not kept, so
    // nothing here cancels the prompt.
    val executor = context.mainExecutor
    BiometricPrompt.Builder(context)
        .setTitle(title)
        .setSubtitle(subtitle)
        .setNegativeButton(negative, executor) { _, _ -> }
        .build()
        .authenticate(CancellationSignal(), executor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
                onSuccess()
            }
        })
}
