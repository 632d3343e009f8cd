/*
 * Builds the scrollable body of the expenses screen. It is a LazyColumn padded by the caller's
 * insets, whose items are the action overlay, the period card, and then either an empty
 * placeholder or one block per day group. invoke caches the list-building lambda in the
 * composition and rebuilds it only when a filter, total, currency, view model or expense input
 * changes. buildLazyContent emits the items when the LazyColumn runs that lambda. The four
 * MutableState flags are never read here; they are passed unchanged to the item classes.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.debtinex.data.model.Currency
import com.example.debtinex.data.model.Expense
import com.example.debtinex.ui.viewmodel.ExpenseFilter
import com.example.debtinex.ui.viewmodel.ExpensesViewModel

import java.math.BigDecimal
import java.util.Date

internal class ExpensesScreenLazyContent(private val filterState: State<ExpenseFilter>, private val customStartState: State<Date>, private val customEndState: State<Date>, private val totalAmount: BigDecimal, private val currencySymbol: String, private val viewModel: ExpensesViewModel, private val filteredExpensesState: State<List<Expense>>, private val groupedExpenses: List<Map.Entry<Date, List<Expense>>>, private val showChartsState: MutableState<Boolean>, private val showAddExpenseState: MutableState<Boolean>, private val showDateRangeState: MutableState<Boolean>, private val expenseToEditState: MutableState<Expense?>) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(values: PaddingValues) {
        val composer = currentComposer
        // Bit 0x4 marks the padding as different from the last composition and 0x2 as equal; the
        // result is also handed to traceEventStart.
        var changed = 0
        if (changed and 0x6 == 0) changed =
            changed or if (composer.changed(values)) 0x4 else 0x2
        if (changed and 0x13 == 0x12 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                434673742,
                changed,
                -1,
                "com.example.debtinex.ui.screens.expenses.ExpensesScreen.<anonymous> (ExpensesScreen.kt:73)"
            )
        }

        // The 24.dp bottom padding sits inside the scroll content, so the last item can scroll
        // clear of the bottom edge. The caller's padding goes on the modifier instead and shrinks
        // the list itself.
        val contentPadding = PaddingValues(bottom = 24.dp)

        val modifier = Modifier
            .fillMaxSize()
            .padding(values)
        composer.startReplaceGroup(-1906449749)
        // The State holders are compared as objects, not by their values, and totalAmount,
        // viewModel and groupedExpenses are compared by identity. For example, a new
        // groupedExpenses list with equal contents still rebuilds the lambda. The sheet flags are
        // not keys, because only their holders are captured.
        val inputsChanged =
            composer.changed(filterState) or composer.changed(customStartState) or composer.changed(
                customEndState
            ) or composer.changedInstance(totalAmount) or composer.changed(currencySymbol) or composer.changedInstance(
                viewModel
            ) or composer.changed(filteredExpensesState) or composer.changedInstance(
                groupedExpenses
            )
        var listContent = composer.rememberedValue()
        // The lambda is rebuilt when any key changed, or on first composition when the slot is
        // still empty.
        if (inputsChanged || listContent === Composer.Companion.Empty) {
            val value: (LazyListScope) -> Unit =
                { lazyListScope: LazyListScope ->
                    buildLazyContent(
                        groupedExpenses,
                        showChartsState,
                        showAddExpenseState,
                        totalAmount,
                        currencySymbol,
                        viewModel,
                        filterState,
                        customStartState,
                        customEndState,
                        showDateRangeState,
                        filteredExpensesState,
                        expenseToEditState,
                        lazyListScope
                    )
                }
            composer.updateRememberedValue(value)
            listContent = value
        }
        composer.endReplaceGroup()
        // rememberedValue returns Any?, so the cached lambda is cast back to the LazyListScope
        // receiver type that LazyColumn expects.
        LazyColumn(
            modifier = modifier,
            contentPadding = contentPadding,
            content = listContent as LazyListScope.() -> Unit
        )

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    companion object {
        /**
         * Emits items in a fixed order: overlay, period card, then the content. The first two
         * items have no key, so they are identified by position. Day blocks use keys built from
         * the group's Date millis and from expense ids. These keys must be unique across the list,
         * so two groups with the same Date, or one expense in two groups, would repeat a key.
         */
        private fun buildLazyContent(
            groupedExpenses: List<Map.Entry<Date, List<Expense>>>,
            showChartsState: MutableState<Boolean>,
            showAddExpenseState: MutableState<Boolean>,
            totalAmount: BigDecimal,
            currencySymbol: String,
            viewModel: ExpensesViewModel,
            filterState: State<ExpenseFilter>,
            customStartState: State<Date>,
            customEndState: State<Date>,
            showDateRangeState: MutableState<Boolean>,
            filteredExpensesState: State<List<Expense>>,
            expenseToEditState: MutableState<Expense?>,
            lazyListScope: LazyListScope
        ) {
            lazyListScope.item(
                content = { ExpensesFabOverlay(showChartsState, showAddExpenseState).invoke(this) }
            )
            lazyListScope.item(
                content = { ExpensesPeriodCardItem(
                        totalAmount,
                        currencySymbol,
                        viewModel,
                        filterState,
                        customStartState,
                        customEndState,
                        showDateRangeState
                    ).invoke(this) }
            )
            // Which branch runs depends only on filteredExpensesState, while the rows come from
            // groupedExpenses. The two must describe the same expenses for the list to match the
            // active filter.
            if (filteredExpensesState.value.isEmpty()) {
                lazyListScope.item(content = ExpensesScreenComposables.emptyExpensesItem)
            } else {
                // Each day group gets a header with its total, its expense rows and a trailing spacer
                for (entry in groupedExpenses) {
                    val expenses = entry.value
                    // The day total is an exact BigDecimal sum with no rounding; for example,
                    // 12.50 and 7.25 give 19.75. Amounts are added without looking at their
                    // currencyCode.
                    var sum = BigDecimal.ZERO
                    for (expense in expenses) {
                        sum = sum.add(expense.amount)
                    }
                    // The header symbol comes from the first expense only. first() throws on an
                    // empty list, so every group must hold at least one expense.
                    val groupSymbol = Currency.symbolFor(expenses.first().currencyCode)
                    // For a group dated at 86400000 ms, the keys are header_86400000 and
                    // spacer_86400000. The prefixes keep header, spacer and expense keys apart
                    // even when the numbers coincide.
                    lazyListScope.item(
                        key = "header_" + entry.key.time,
                        content = { ExpensesDayHeaderItem(entry.key, sum, groupSymbol).invoke(this) }
                    )
                    for (expense in expenses) {
                        lazyListScope.item(
                            key = "expense_" + expense.id,
                            content = { ExpenseListItem(expense, viewModel, expenseToEditState).invoke(this) }
                        )
                    }
                    lazyListScope.item(
                        key = "spacer_" + entry.key.time,
                        content = ExpensesScreenComposables.dayGroupSpacerItem
                    )
                }
            }
        }
    }
}
