/*
 * Draws a back-arrow button whose only action is calling the supplied onNavigateBack callback.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Botón para volver atrás desde la pantalla de contraseña.
 */
@Composable
fun PasscodeSettingsNavigationIcon(onNavigateBack: () -> Unit) {
    // onClick receives the callback unchanged, so every tap runs it directly; the arrow is
    // auto-mirrored, which flips it in right-to-left layouts, and it is padded by 8 dp.
    IconButton(
        onClick = onNavigateBack,
        content = { Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back", modifier = Modifier.padding(8.dp)
        )
        }
    )
}
