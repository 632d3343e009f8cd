/*
 * Lets the user turn the app passcode on or off, open the PIN change flow and toggle biometric
 * unlock. Both flags are copied from PasscodeManager into local state when the screen enters
 * composition. Turning the passcode on leaves that state alone and hands off to onSetPin. Turning
 * it off, and the biometric switch, write through PasscodeManager and update the local copies
 * straight away. The change row, the biometric switch and the hint exist only while the local
 * passcode flag is true.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Password
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.debtinex.R
import com.example.debtinex.util.PasscodeManager

/**
 * Passcode on/off, change and the biometric flag. The flags are read when the screen enters
 * composition, so they are fresh again after returning from the PIN screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PasscodeSettingsScreen(
    onBack: () -> Unit,
    onSetPin: () -> Unit,
    onChangePin: () -> Unit,
) {
    val context = LocalContext.current
    // This flag is seeded once each time the screen enters composition. The enable switch below
    // never sets it to true itself, so the switch shows on only after the PIN screen has stored a
    // PIN and this screen is composed again.
    var enabled by remember { mutableStateOf(PasscodeManager.isPasscodeEnabled(context)) }
    var biometric by remember { mutableStateOf(PasscodeManager.isBiometricEnabled(context)) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.passcode_title), fontWeight = FontWeight.Bold) },
                navigationIcon = { PasscodeSettingsSurface(onBack) }
            )
        }
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues).padding(vertical = 8.dp)) {
            SettingsSection(stringResource(R.string.settings_passcode)) {
                PasscodeSwitchRow(Icons.Default.Lock, stringResource(R.string.passcode_enable), enabled) { on ->
                    if (on) {
                        // The PIN screen saves the PIN and turns the passcode on.
                        onSetPin()
                    } else {
                        // The stored state is cleared first. Then both local flags drop to false,
                        // which removes the change and biometric rows in the same recomposition.
                        PasscodeManager.disablePasscode(context)
                        enabled = false
                        biometric = false
                    }
                }
                // The change and biometric rows are built only while enabled is true. Their
                // dividers start at 52.dp to line up with the row labels.
                if (enabled) {
                    HorizontalDivider(modifier = Modifier.padding(start = 52.dp))
                    SettingsRow(
                        icon = Icons.Default.Password,
                        iconTint = Color(0xFF5856D6),
                        label = stringResource(R.string.passcode_change),
                        onClick = onChangePin,
                    )
                    HorizontalDivider(modifier = Modifier.padding(start = 52.dp))
                    // Each toggle is stored through PasscodeManager at once and then mirrored into
                    // local state, so the switch follows the stored flag.
                    PasscodeSwitchRow(Icons.Default.Fingerprint, stringResource(R.string.passcode_biometric), biometric) { on ->
                        PasscodeManager.setBiometric(context, on)
                        biometric = on
                    }
                }
            }
            // The hint sits under the card rather than inside it and follows the same enabled rule
            // as the rows above.
            if (enabled) {
                Text(
                    stringResource(R.string.passcode_biometric_hint),
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                    modifier = Modifier.padding(horizontal = 32.dp)
                )
            }
        }
    }
}

/**
 * Uses the same layout as SettingsRow: a 16.dp inset, a 28.dp tile and an 8.dp gap place the label
 * at 52.dp. It ends in a Switch instead of a chevron. Only the switch takes taps, because the row
 * itself is not clickable, and the tile color is fixed.
 */
@Composable
private fun PasscodeSwitchRow(icon: ImageVector, label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Surface(shape = RoundedCornerShape(7.dp), color = Color(0xFF5856D6), modifier = Modifier.size(28.dp)) {
            Box(contentAlignment = Alignment.Center) {
                Icon(icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(18.dp))
            }
        }
        Spacer(modifier = Modifier.width(8.dp))
        Text(label, fontSize = 16.sp, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}
