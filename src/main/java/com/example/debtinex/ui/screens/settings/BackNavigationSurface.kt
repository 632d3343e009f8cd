/*
 * Draws a circular, slightly raised surface holding a back-arrow button whose click runs the
 * onNavigateBack callback. The class keeps only that callback and renders through its composable
 * invoke operator, so an instance is called like a function inside a composition.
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

internal class BackNavigationSurface(
    private val onNavigateBack: () -> Unit,
) {
    /**
     * Must run in a composition, because MaterialTheme's colour scheme is read from the
     * composition.
     */
    @Composable
    operator fun invoke() {
        Surface(
            shape = CircleShape,
            color = MaterialTheme.colorScheme.surface,
            shadowElevation = 2.dp,
        ) {
            IconButton(
                onClick = onNavigateBack,
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = null,
                )
            }
        }
    }
}
