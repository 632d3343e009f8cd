/*
 * Renders an icon button with the back icon, and clicking it calls the caller's onNavigateBack
 * directly.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class TemplatesBackButton(
    private val onNavigateBack: () -> Unit
) {
    @Composable
    fun Content() {
        IconButton(onClick = onNavigateBack) {
            ComposableSingletonsTemplatesScreen.backIcon()
        }
    }
}
