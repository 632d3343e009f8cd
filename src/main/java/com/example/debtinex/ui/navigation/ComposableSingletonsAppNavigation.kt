/*
 * Holds two composable lambdas for an update action, a text label and a small close icon, as vals
 * of a singleton object. Each lambda is created once, and every read returns the same instance.
 */
package com.example.debtinex.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.debtinex.R

/**
 * updateLabel has a RowScope receiver, so it fits a row-based content slot. closeIcon passes a
 * null contentDescription, so accessibility services skip it, and it reads its tint from the
 * current MaterialTheme when composed.
 */
object ComposableSingletonsAppNavigation {

    // Label of the update action button
    internal val updateLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.update_action),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
    }

    // Small close icon
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onPrimaryContainer
        )
    }
}
