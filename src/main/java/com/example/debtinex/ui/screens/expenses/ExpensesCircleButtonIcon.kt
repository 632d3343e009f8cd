/*
 * Draws the given vector icon at 22dp with a null content description, so screen readers treat it
 * as decorative and any label has to come from the surrounding button.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

internal class ExpensesCircleButtonIcon(private val icon: ImageVector) {

    @Composable
    fun invoke() {
        Icon(icon, contentDescription = null, Modifier.size(22.dp))
    }
}
