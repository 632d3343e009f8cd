/*
 * Renders the header for one day's group of expenses, followed by an 8 dp gap.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.math.BigDecimal
import java.util.Date

/** List item with the date and total of one day's expenses. */
internal class ExpensesDayHeaderItem(
    private val date: Date?,
    private val dayTotal: BigDecimal?,
    private val dayCurrency: String
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope)
    {
        // date and dayTotal are nullable fields but are asserted non-null here. Creating this item
        // with either one null throws a NullPointerException when it composes.
        DayHeader(
            date = date!!,
            dayTotal = dayTotal!!,
            currencySymbol = dayCurrency
        )
        Spacer(Modifier.height(8.dp))
    }
}
