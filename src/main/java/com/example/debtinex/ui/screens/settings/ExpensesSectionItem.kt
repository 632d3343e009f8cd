/*
 * Adds the expenses section to the settings list as a lazy-list item, passing its two navigation
 * callbacks to ExpensesSectionContent inside a titled SettingsSection without keeping any state.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.example.debtinex.R

internal class ExpensesSectionItem(
    private val onNavigateToCategories: () -> Unit,
    private val onNavigateToTemplates: () -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() = with(this) {
        SettingsSection(stringResource(R.string.settings_section_expenses)) {
            ExpensesSectionContent(
                onNavigateToCategories = onNavigateToCategories,
                onNavigateToTemplates = onNavigateToTemplates,
            )
        }
    }
}
