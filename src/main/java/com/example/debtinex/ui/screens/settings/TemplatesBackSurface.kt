/*
 * Wraps TemplatesBackButton in a circular, 2 dp raised surface, styled the same way
 * TemplatesAddSurface styles the add button. It forwards onNavigateBack unchanged.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class TemplatesBackSurface(
    private val onNavigateBack: () -> Unit
) {
    @Composable
    fun Content() {
        Surface(
            shape = CircleShape,
            color = MaterialTheme.colorScheme.surface,
            shadowElevation = 2.dp
        ) {
            TemplatesBackButton(onNavigateBack).Content()
        }
    }
}
