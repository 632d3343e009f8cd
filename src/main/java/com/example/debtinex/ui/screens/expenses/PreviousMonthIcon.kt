/*
 * Holds the backward-arrow icon slot, the same size as NextMonthIcon but tinted from the theme
 * rather than with the accent colour.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The tint is onSurface at half alpha, so it follows light and dark schemes and looks muted beside
 * the blue forward arrow.
 */
internal val PreviousMonthIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.KeyboardArrowLeft, null,
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
    )
}
