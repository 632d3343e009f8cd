/*
 * Back button that sits the arrow in a circular Surface coloured like the surface, with a 2 dp
 * shadow, so it shows as a raised disc; taps go straight to onNavigateBack.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class NavigateBackSurfaceLambda(
    private val onNavigateBack: () -> Unit,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // The Surface only paints the disc and shadow; the IconButton inside receives the click.
        Surface(
            shape = CircleShape,
            color = MaterialTheme.colorScheme.surface,
            shadowElevation = 2.dp
        ) {
            IconButton(onClick = onNavigateBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
        }
    }
}
