/*
 * Draws a full-width row at the top of the expenses list holding two round buttons, placed below
 * the status bar with 16 dp side padding and 12 dp vertical padding. Neither button acts directly:
 * each only sets its own MutableState flag to true, and the caller that owns the flags decides
 * what to show. Nothing here sets the flags back to false, so that caller must clear them.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Top list item with the charts button on the left and the add-expense button on the right. */
internal class ExpensesFabOverlay(
    private val showCharts: MutableState<Boolean>,
    private val showAddExpense: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope)
    {
        // contentAlignment is TopStart, but each child's own align modifier overrides it.
        // CenterStart and CenterEnd pin the two buttons to opposite edges, centred vertically.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            ExpensesCircleButton(
                icon = Icons.Default.ShowChart,
                onClick = { showCharts.value = true },
                modifier = Modifier.align(Alignment.CenterStart)
            )
            ExpensesCircleButton(
                icon = Icons.Default.Add,
                onClick = { showAddExpense.value = true },
                modifier = Modifier.align(Alignment.CenterEnd)
            )
        }
    }
}
