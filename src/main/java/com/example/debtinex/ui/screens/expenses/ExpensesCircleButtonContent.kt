/*
 * Puts an ExpensesCircleButtonIcon inside an IconButton that runs onClick when tapped. A new icon
 * wrapper is built and drawn on every composition.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

internal class ExpensesCircleButtonContent(
    private val onClick: () -> Unit,
    private val icon: ImageVector
) {

    @Composable
    fun invoke() {
        IconButton(onClick, content = {
            ExpensesCircleButtonIcon(icon).invoke()
        })
    }
}
