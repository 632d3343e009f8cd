/*
 * Draws a 34 dp tall text button showing PickerSheetCancelLabel; a click runs the onDismiss
 * callback given at construction.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.height
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CategoryPickerDismissButton(private val onDismiss: () -> Unit) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = onDismiss,
            modifier = Modifier.height(34.dp)
        ) {
            PickerSheetCancelLabel()
        }
    }
}
