/*
 * Adapts the shared CategoryPickerContent to the template add/edit flow by turning its callbacks
 * into calls on three caller-owned MutableState holders. The holders go to the setAddEdit helpers.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.debtinex.data.model.ExpenseCategory
import com.example.debtinex.ui.screens.expenses.CategoryPickerContent

internal class AddEditTemplateCategoryPicker(
    private val categories: List<ExpenseCategory>,
    private val selectedCategory: MutableState<ExpenseCategory?>,
    private val showCategoryPicker: MutableState<Boolean>,
    private val showNewCategorySheet: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.Content() {
        // The local name shadows the constructor property, so the property has to be reached
        // through the qualified this@ reference, both here and in the lambda below.
        val selectedCategory = getAddEditSelectedCategory(this@AddEditTemplateCategoryPicker.selectedCategory)
        // Picking a category stores it first and then closes the picker.
        val onCategorySelected: (ExpenseCategory) -> Unit = {
            setAddEditSelectedCategory(this@AddEditTemplateCategoryPicker.selectedCategory, it)
            setAddEditShowCategoryPicker(showCategoryPicker, false)
        }
        val onDismiss: () -> Unit = { setAddEditShowCategoryPicker(showCategoryPicker, false) }
        // This opens the new-category sheet but leaves showCategoryPicker unchanged.
        val onAddNewCategory: () -> Unit = { setAddEditShowNewCategorySheet(showNewCategorySheet, true) }
        CategoryPickerContent(categories, selectedCategory, onCategorySelected, onDismiss, onAddNewCategory)
    }
}
