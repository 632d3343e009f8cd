/*
 * Text label for the save button, showing the save string in the theme's onSurface colour.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.example.debtinex.R

@Composable
internal fun RowScope.SaveButtonLabel(isValid: Boolean) {
    val saveLabel = stringResource(R.string.action_save)
    val colorOnSurface = MaterialTheme.colorScheme.onSurface
    Text(
        text = saveLabel,
        color = if (isValid) colorOnSurface else colorOnSurface.copy(alpha = 0.35f),
        fontWeight = FontWeight.Normal
    )
}
