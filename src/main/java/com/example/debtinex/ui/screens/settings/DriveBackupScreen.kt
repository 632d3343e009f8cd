/*
 * Shows a status card with a sign-in button, then a sync section with backup and restore rows, all
 * driven by three local boolean states. Both the button's action and its color read isSignedIn:
 * while it is false, a tap opens the setup note, and while it is true, a tap clears it. The two
 * rows only raise showComingSoon. Each dialog closes through its own dismiss request or through a
 * DismissDialogButton bound to that dialog's flag. The flags live in plain remember, so they reset
 * whenever the screen leaves composition.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.debtinex.R

/**
 * Google Drive backup. The app has no Drive client yet: signing in shows the setup note, and the
 * backup and restore rows say the feature is coming.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DriveBackupScreen(onBack: () -> Unit) {
    // Passed to SignInLabel as the holder itself, so the label reads the same value that the
    // button's click logic changes.
    val isSignedIn = remember { mutableStateOf(false) }
    val showSetupNote = remember { mutableStateOf(false) }
    // Shared by both sync rows, so backup and restore open the same dialog.
    val showComingSoon = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.drive_title), fontWeight = FontWeight.Bold) },
                navigationIcon = { NavigateBackSurfaceLambda(onBack)() }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surface
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Icon(Icons.Default.CloudSync, contentDescription = null, modifier = Modifier.size(40.dp), tint = Color(0xFF4285F4))
                    Text(stringResource(R.string.drive_not_signed_in), fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                    Text(
                        stringResource(R.string.drive_sign_in_hint),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                        textAlign = TextAlign.Center
                    )
                    // Two branches: when signed in, the tap only clears the flag and shows no
                    // dialog; otherwise it opens the setup note and leaves isSignedIn unchanged.
                    Button(
                        onClick = {
                            if (isSignedIn.value) isSignedIn.value = false else showSetupNote.value = true
                        },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (isSignedIn.value) MaterialTheme.colorScheme.surfaceVariant else Color(0xFF4285F4)
                        ),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // SignInLabel is constructed on each recomposition and invoked at once
                        // with the current state holder.
                        with(SignInLabel(isSignedIn)) { invoke() }
                    }
                }
            }
            SettingsSection(stringResource(R.string.settings_drive_sync)) {
                // The value text formats drive_last_sync with the drive_never string as its
                // argument, so the row always shows the never-synced wording.
                SettingsRow(
                    icon = Icons.Default.CloudUpload,
                    iconTint = Color(0xFF34C759),
                    label = stringResource(R.string.drive_backup_now),
                    value = stringResource(R.string.drive_last_sync, stringResource(R.string.drive_never)),
                    onClick = { showComingSoon.value = true },
                )
                // The 52dp inset starts the divider past the leading icon area of SettingsRow.
                HorizontalDivider(modifier = Modifier.padding(start = 52.dp))
                SettingsRow(
                    icon = Icons.Default.CloudDownload,
                    iconTint = Color(0xFF007AFF),
                    label = stringResource(R.string.drive_restore),
                    onClick = { showComingSoon.value = true },
                )
            }
        }
    }

    // The two dialogs each have their own flag, so either one can be shown without affecting the
    // other.
    if (showSetupNote.value) {
        AlertDialog(
            onDismissRequest = { showSetupNote.value = false },
            title = { Text(stringResource(R.string.drive_setup_title)) },
            text = { Text(stringResource(R.string.drive_setup_msg)) },
            confirmButton = { DismissDialogButton(showSetupNote)() }
        )
    }
    if (showComingSoon.value) {
        AlertDialog(
            onDismissRequest = { showComingSoon.value = false },
            title = { Text(stringResource(R.string.drive_coming_soon_title)) },
            text = { Text(stringResource(R.string.drive_coming_soon_msg)) },
            confirmButton = { DismissDialogButton(showComingSoon)() }
        )
    }
}
