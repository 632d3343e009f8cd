/*
 * Top-bar action that asks for the add-category sheet: tapping the plus icon sets the shared
 * showAddSheet flag to true, and whatever reads that state decides when the sheet appears.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// ── Categories Screen ─────────────────────────────────────────────────────────
// Shows all active categories.

internal class AddButtonIconLambda(
    private val showAddSheet: MutableState<Boolean>,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Only ever writes true here, so the flag stays set until other code clears it.
        IconButton(onClick = { showAddSheet.value = true }) {
            Icon(Icons.Default.Add, contentDescription = "Add category")
        }
    }
}
