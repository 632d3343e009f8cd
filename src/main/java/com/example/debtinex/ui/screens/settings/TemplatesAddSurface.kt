/*
 * Wraps TemplatesAddButton in a circular surface with the theme's surface colour and 2 dp shadow.
 * The same showAddSheet state is handed to the button.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

internal class TemplatesAddSurface(
    private val showAddSheet: MutableState<Boolean>
) {
    @Composable
    fun RowScope.Content() {
        Surface(
            shape = CircleShape,
            color = MaterialTheme.colorScheme.surface,
            shadowElevation = 2.dp
        ) {
            TemplatesAddButton(showAddSheet).Content()
        }
    }
}
