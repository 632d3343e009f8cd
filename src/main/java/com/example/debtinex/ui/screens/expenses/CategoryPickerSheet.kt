/*
 * Connects a category picker sheet to shared state holders. It reads the category list and the
 * current selection, and turns picks, dismissals and add-new requests into writes to those
 * holders. Choosing a category stores it and closes the picker. Adding a new one only raises the
 * new-category flag and leaves the picker flag as it is.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.debtinex.data.model.ExpenseCategory

internal class CategoryPickerSheet(
    private val categories: State<List<ExpenseCategory>>,
    private val selectedCategory: MutableState<ExpenseCategory?>,
    private val showCategoryPicker: MutableState<Boolean>,
    private val showNewCategorySheet: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val categoryList = categories.value
        val currentCategory = selectedCategory.value
        // remember without keys keeps the same lambda across recompositions, so
        // CategoryPickerContent gets stable callbacks.
        val onSelect = remember {
            { category: ExpenseCategory ->
                selectedCategory.value = category
                showCategoryPicker.value = false
            }
        }
        val onDismiss = remember {
            {
                showCategoryPicker.value = false
            }
        }
        val onAddNew = remember {
            {
                showNewCategorySheet.value = true
            }
        }
        CategoryPickerContent(
            categoryList,
            currentCategory,
            onSelect,
            onDismiss,
            onAddNew
        )
    }
}
