/*
 * Renders the period selector card for the expenses list. The current filter and custom range are
 * read from State holders during composition, so the card recomposes when they change. Choosing a
 * filter goes straight to viewModel.setFilter, while a custom-range click only raises
 * showDateRange for the caller to act on.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.debtinex.ui.viewmodel.ExpenseFilter
import com.example.debtinex.ui.viewmodel.ExpensesViewModel
import java.math.BigDecimal
import java.util.Date

/** List item showing the period selector card with the total for the selected period. */
internal class ExpensesPeriodCardItem(
    private val totalAmount: BigDecimal?,
    private val currencySymbol: String,
    private val viewModel: ExpensesViewModel,
    private val filter: State<ExpenseFilter>,
    private val customStart: State<Date>,
    private val customEnd: State<Date>,
    private val showDateRange: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope)
    {
        // totalAmount is nullable but asserted non-null here, so this item must not be created
        // before a total exists. A null value throws a NullPointerException during composition.
        PeriodCard(
            modifier = Modifier.padding(horizontal = 16.dp),
            filter = filter.value,
            customStart = customStart.value,
            customEnd = customEnd.value,
            total = totalAmount!!,
            currencySymbol = currencySymbol,
            onFilterChange = viewModel::setFilter,
            onCustomRangeClick = { showDateRange.value = true }
        )
        // Leaves a 16 dp gap between the card and the items that follow it.
        Spacer(Modifier.height(16.dp))
    }

}
