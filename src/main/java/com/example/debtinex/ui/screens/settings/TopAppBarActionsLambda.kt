/*
 * Fills the top bar's actions slot with a raised circular plus button. Tapping it sets
 * showAddSheet to true to request the add-category sheet. It uses the same disc styling as
 * NavigateBackSurfaceLambda, so both bar buttons look alike.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

// ── Categories Screen ─────────────────────────────────────────────────────────
// Shows all active categories.

internal class TopAppBarActionsLambda(
    private val showAddSheet: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Surface(
            shape = CircleShape,
            color = MaterialTheme.colorScheme.surface,
            shadowElevation = 2.dp
        ) {
            // Only raises the flag and never lowers it, so the sheet request stays set until other
            // code clears showAddSheet.
            IconButton(onClick = { showAddSheet.value = true }) {
                Icon(Icons.Default.Add, contentDescription = "Add category")
            }
        }
    }
}
