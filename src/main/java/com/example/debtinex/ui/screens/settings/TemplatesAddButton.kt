/*
 * Renders an icon button showing the shared add icon. On click it passes showAddSheet and true to
 * setTemplatesScreenShowAddSheet.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TemplatesAddButton(
    private val showAddSheet: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        IconButton(onClick = { setTemplatesScreenShowAddSheet(showAddSheet, true) }) {
            ComposableSingletonsTemplatesScreen.addIcon()
        }
    }
}
