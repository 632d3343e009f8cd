/*
 * Puts the whole template list inside one full-width card with 12 dp rounded corners, to be
 * emitted as a single item of a lazy list. The card uses the theme's surface colour as its
 * container.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.debtinex.data.model.ExpenseTemplate
import com.example.debtinex.ui.viewmodel.TemplatesViewModel

internal class TemplatesListCard(
    private val templates: State<List<ExpenseTemplate>>,
    private val viewModel: TemplatesViewModel,
    private val editingTemplate: MutableState<ExpenseTemplate?>
) {
    @Composable
    fun LazyItemScope.Content() {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            // The rows are built from the same three values and run in the card's column scope,
            // which gives one card holding every template rather than one card per template.
            with(TemplatesListRows(templates, viewModel, editingTemplate)) { Content() }
        }
    }
}
