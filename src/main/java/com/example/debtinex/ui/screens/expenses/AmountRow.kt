/*
 * Draws the amount entry area centered across the full width. Whenever amountText is empty, it
 * stacks a faded bold "0" beneath the text field's own content, so the field reads as zero until
 * typing starts.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

@Composable
internal fun AmountRow(
    amountText: String,
    innerTextField: @Composable () -> Unit
) {

    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Placeholder shown while no amount has been typed
        if (amountText.isEmpty()) {
            Text(
                text = "0",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f),
                fontSize = 42.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
        // Called in both cases and after the placeholder, so the field is drawn on top of the "0"
        // and is never replaced by it.
        innerTextField()
    }
}
