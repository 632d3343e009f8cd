/*
 * Cancel button for the expense form, the same 34 dp height as the save button, which only calls
 * onDismiss and shows the shared cancel label.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.height
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun DismissButton(onDismiss: () -> Unit) {
    TextButton(
        onClick = onDismiss,
        modifier = Modifier.height(34.dp),
        content = ExpenseFormCancelLabel
    )
}
