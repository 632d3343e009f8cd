/*
 * Draws the active-category list as one rounded card, shaped to be a lazy list item. It reads the
 * categories state and emits one ActiveCategoryRow per entry, with faint dividers between rows.
 * Tapping edit writes that category into editingCategory, and hiding passes it to
 * viewModel.archiveCategory. The class keeps no state of its own beyond these three references.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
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

internal class CategoryItemSurfaceLambda(
    private val categories: State<List<ExpenseCategory>>,
    private val viewModel: SettingsViewModel,
    private val editingCategory: MutableState<ExpenseCategory?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // One 16 dp rounded shape clips all rows together, so the list reads as a single card
        // rather than separate tiles.
        val shape = RoundedCornerShape(16.dp)
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = shape,
            color = MaterialTheme.colorScheme.surface,
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Reading categories.value here ties this composable to the state, so any change
                // to the list recomposes the whole card; an empty list still draws an empty card.
                categories.value.forEachIndexed { index, category ->
                    ActiveCategoryRow(
                        category = category,
                        onEdit = { editingCategory.value = category },
                        onHide = { viewModel.archiveCategory(category) }
                    )
                    // Divider between rows (not after the last one)
                    if (index < categories.value.lastIndex) {
                        // With three categories lastIndex is 2, so dividers follow indexes 0 and 1
                        // only; each line starts 72 dp in from the card's left edge and uses
                        // onSurface at 8% alpha.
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
}
