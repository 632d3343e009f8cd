/*
 * Wraps the back-arrow button in a circular, slightly raised surface and passes the navigation
 * callback through untouched.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Fondo circular con sombra para el botón de volver atrás.
 */
@Composable
fun PasscodeSettingsSurface(onNavigateBack: () -> Unit) {
    // The colour comes from the current theme's surface role, and the 2 dp elevation casts the
    // shadow.
    Surface(
        shape = CircleShape,
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 2.dp
    ) {
        PasscodeSettingsNavigationIcon(onNavigateBack)
    }
}
