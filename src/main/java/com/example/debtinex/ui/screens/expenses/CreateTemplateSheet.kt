/*
 * Shows the template editor and closes it through a shared flag. Saving passes the name, optional
 * category id, amount and note to TemplatesViewModel.addTemplate, then clears showCreateTemplate.
 * Cancelling only clears the flag. The category list is read from state on each composition.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.debtinex.data.model.ExpenseCategory
import com.example.debtinex.ui.screens.settings.AddEditTemplateSheet
import com.example.debtinex.ui.viewmodel.ExpensesViewModel
import com.example.debtinex.ui.viewmodel.TemplatesViewModel
import java.math.BigDecimal
import java.util.UUID

internal class CreateTemplateSheet(
    private val templatesViewModel: TemplatesViewModel,
    private val viewModel: ExpensesViewModel,
    private val categories: State<List<ExpenseCategory>>,
    private val showCreateTemplate: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val categoryList = categories.value
        // Keyed on templatesViewModel, so a different view model instance yields a fresh lambda.
        // The flag is cleared only after addTemplate returns.
        val onSave = remember(templatesViewModel) {
            { name: String, categoryId: UUID?, amount: BigDecimal?, note: String? ->
                templatesViewModel.addTemplate(name, categoryId, amount, note)
                showCreateTemplate.value = false
            }
        }
        val onCancel = remember {
            {
                showCreateTemplate.value = false
            }
        }
        AddEditTemplateSheet(
            null,
            categoryList,
            onSave,
            onCancel,
            viewModel
        )
    }
}
