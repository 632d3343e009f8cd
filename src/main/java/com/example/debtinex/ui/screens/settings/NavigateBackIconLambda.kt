/*
 * Plain back-arrow button for a top bar that passes taps straight to onNavigateBack; the
 * auto-mirrored arrow flips in right-to-left layouts.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class NavigateBackIconLambda(
    private val onNavigateBack: () -> Unit,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        IconButton(onClick = onNavigateBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
        }
    }
}
