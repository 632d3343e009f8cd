/*
 * Holds the forward-arrow icon used as a composable slot, sized 20 dp and tinted accent blue.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.debtinex.ui.theme.accentBlue

/**
 * The auto-mirrored arrow flips in right-to-left layouts, and the null description leaves the icon
 * unannounced by accessibility services.
 */
internal val NextMonthIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.KeyboardArrowRight, null,
        modifier = Modifier.size(20.dp),
        tint = accentBlue
    )
}
