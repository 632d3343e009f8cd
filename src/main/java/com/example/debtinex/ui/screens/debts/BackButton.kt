/*
 * Holds a back-navigation callback and, when invoked as a composable, renders a fixed-height text
 * button that triggers it.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.foundation.layout.height
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The callback is passed straight through as onClick, so each tap calls it.
 */
class BackButton(private val onNavigateBack: () -> Unit) {

    @Composable
    operator fun invoke() {
        TextButton(
            onClick  = onNavigateBack,
            modifier = Modifier.height(36.dp)
        ) { BackButtonContent() }
    }
}
