/*
 * Feeds a template picker with the template and category lists and maps its callbacks onto the
 * expense form's state holders. Picking a template copies each non-null field (amount, note,
 * category) into the form, then closes the picker. Create-new swaps the picker for the
 * template-creation sheet.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.debtinex.data.model.ExpenseCategory
import com.example.debtinex.data.model.ExpenseTemplate
import com.example.debtinex.ui.components.formatAmountInput

internal class TemplatePickerSheet(
    private val categories: State<List<ExpenseCategory>>,
    private val templates: State<List<ExpenseTemplate>>,
    private val amountText: MutableState<String>,
    private val note: MutableState<String>,
    private val selectedCategory: MutableState<ExpenseCategory?>,
    private val showTemplatePicker: MutableState<Boolean>,
    private val showCreateTemplate: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val templateList = templates.value
        val categoryList = categories.value
        // Applies the picked template's values to the form and closes the picker.
        val onSelect = remember(categories) {
            { template: ExpenseTemplate ->
                template.amount?.let {
                    // toPlainString avoids exponent notation: BigDecimal("1E+3") becomes "1000",
                    // not "1E+3"; formatAmountInput then groups it as typed input is ("1 000").
                    amountText.value = formatAmountInput(it.toPlainString())
                }
                // A null note leaves the form's current note untouched, as a null amount does. A
                // blank note is non-null, so it still overwrites the note.
                template.note?.let {
                    note.value = it
                }
                // The id is looked up in the latest category list when the click happens. If no
                // category has that id, find returns null and the current selection is cleared.
                template.categoryId?.let { categoryId ->
                    selectedCategory.value = categories.value.find { it.id == categoryId }
                }
                showTemplatePicker.value = false
            }
        }
        val onDismiss = remember {
            {
                showTemplatePicker.value = false
            }
        }
        val onCreateNew = remember {
            {
                // After this handler runs, the picker flag is false and the creation flag is true,
                // so the creation sheet takes the picker's place.
                showTemplatePicker.value = false
                showCreateTemplate.value = true
            }
        }
        TemplatePickerContent(
            templateList,
            categoryList,
            onSelect,
            onDismiss,
            onCreateNew
        )
    }
}
