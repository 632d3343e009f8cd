/*
 * Shows the same category list as CategoryItemSurfaceLambda, but without the Surface wrapper, so
 * the caller supplies any background or shape. Each category becomes an ActiveCategoryRow: its
 * edit callback stores that category in editingCategory, and its hide callback passes it to
 * viewModel.archiveCategory.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.debtinex.data.model.ExpenseCategory
import com.example.debtinex.ui.viewmodel.SettingsViewModel

// ── Categories Screen ─────────────────────────────────────────────────────────
// Shows all active categories.

internal class CategoryListColumnLambda(
    private val categories: State<List<ExpenseCategory>>,
    private val viewModel: SettingsViewModel,
    private val editingCategory: MutableState<ExpenseCategory?>,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each pass of the loop captures its own category in the lambdas, so a tap always acts
            // on the row it came from and never on the last item.
            categories.value.forEachIndexed { index, category ->
                ActiveCategoryRow(
                    category = category,
                    onEdit = { editingCategory.value = category },
                    onHide = { viewModel.archiveCategory(category) }
                )
                // Divider between rows (not after the last one)
                if (index < categories.value.lastIndex) {
                    // For two categories lastIndex is 1, so only one divider is drawn, after index
                    // 0; a single category gets none.
                    HorizontalDivider(
                        modifier = Modifier.padding(start = 72.dp),
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
                    )
                }
            }
        }
    }
}
