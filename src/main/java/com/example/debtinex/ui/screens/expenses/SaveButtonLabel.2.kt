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
    val label = stringResource(R.string.action_save)
    val color = if (isValid)
        MaterialTheme.colorScheme.onSurface
    else
        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f)
    // An explicit color overrides the button's content color, so the label dims itself to 35%
    // alpha when input is invalid.
    Text(label, color = color, fontWeight = FontWeight.Normal)
}
