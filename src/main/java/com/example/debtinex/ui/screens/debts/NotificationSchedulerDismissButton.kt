/*
 * Wraps a dismiss callback as a composable lambda that draws a 34 dp text button with the shared
 * cancel label.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.foundation.layout.height
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class NotificationSchedulerDismissButton(
    private val onDismiss: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Clicking runs onDismiss directly, with no state change of its own.
        TextButton(onClick = onDismiss, modifier = Modifier.height(34.dp), content = ComposableSingletonsPersonDetailScreen.cancelLabel)
    }
}
