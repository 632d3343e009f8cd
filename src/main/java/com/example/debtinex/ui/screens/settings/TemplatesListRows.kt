/*
 * Lists every template as a TemplateRow, separated by thin inset dividers, and routes each row's
 * actions. Edit passes that template and the editingTemplate state to
 * setTemplatesScreenEditingTemplate, while delete calls the view model directly.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.debtinex.data.model.ExpenseTemplate
import com.example.debtinex.ui.viewmodel.TemplatesViewModel

internal class TemplatesListRows(
    private val templates: State<List<ExpenseTemplate>>,
    private val viewModel: TemplatesViewModel,
    private val editingTemplate: MutableState<ExpenseTemplate?>
) {
    @Composable
    fun ColumnScope.Content() {
        getTemplatesList(templates).forEachIndexed { index, template ->
            if (index > 0) {
                // The 16 dp start padding indents the line, and its 8% alpha keeps it faint
                // against the card.
                HorizontalDivider(
                    modifier = Modifier.padding(start = 16.dp),
                    thickness = 0.5.dp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
                )
            }
            TemplateRow(
                template = template,
                onEdit = { setTemplatesScreenEditingTemplate(editingTemplate, template) },
                onDelete = { viewModel.deleteTemplate(template) }
            )
        }
    }
}
