/*
 * Shows the custom-period sheet with the current start and end dates filled in. Applying passes
 * the chosen range to the view model and then closes the sheet; dismissing only closes it.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.debtinex.ui.viewmodel.ExpensesViewModel

import java.util.Date

internal class ExpensesScreenFilterSheet(
    private val viewModel: ExpensesViewModel,
    private val customStart: State<Date>,
    private val customEnd: State<Date>,
    private val showDateRange: MutableState<Boolean>
) {

    @Composable
    fun invoke(scope: ColumnScope) {
        // Both dates are read from State, so a change to either recomposes the sheet with the new
        // values. The range is stored before the flag is cleared.
        FilterPeriodSheet(
            currentStart = customStart.value,
            currentEnd = customEnd.value,
            onApply = { start, end ->
                viewModel.setCustomRange(start, end)
                showDateRange.value = false
            },
            onDismiss = { showDateRange.value = false }
        )
    }
}
