/*
 * Selects a newly created category once it appears in the category list, then closes the category
 * picker and clears the pending name.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.debtinex.data.model.ExpenseCategory

internal suspend fun selectPendingCategory(
    pendingNewCategoryName: MutableState<String?>,
    categories: State<List<ExpenseCategory>>,
    selectedCategory: MutableState<ExpenseCategory?>,
    showCategoryPicker: MutableState<Boolean>
) {
    // With no pending name there is nothing to look for.
    val pendingName = pendingNewCategoryName.value ?: return
    // Matching is by exact name and the first match wins; with no match, the pending name stays
    // set so a later call can try again.
    categories.value
        .firstOrNull { it.name == pendingName }
        ?.let { created ->
            selectedCategory.value = created
            showCategoryPicker.value = false
            pendingNewCategoryName.value = null
        }
}
