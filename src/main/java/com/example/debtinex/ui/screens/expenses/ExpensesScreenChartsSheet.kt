/*
 * Renders the body of the charts sheet. It reads the current expense list and default currency
 * from their State holders. It then passes them to ExpenseChartsScreen, together with a close
 * callback and the premium navigation callback. Closing writes false into the shared show-charts
 * flag, the same MutableState the caller passed in.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.example.debtinex.data.model.Expense

internal class ExpensesScreenChartsSheet(private val onNavigateToPremium: () -> Unit, private val allExpensesState: State<List<Expense>>, private val defaultCurrencyState: State<String>, private val showChartsState: MutableState<Boolean>) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        val composer = currentComposer
        val `$changed` = 0
        if (`$changed` and 0x11 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1350958226,
                `$changed`,
                -1,
                "com.example.debtinex.ui.screens.expenses.ExpensesScreen.<anonymous> (ExpensesScreen.kt:188)"
            )
        }
        // Reading both State values through delegation during composition subscribes this scope to
        // them. A new expense list or default currency therefore recomposes the sheet with fresh
        // data.
        val allExpenses by allExpensesState
        val defaultCurrency by defaultCurrencyState
        // The close lambda is remembered with no keys, so it is created on first composition and
        // then reused. This keeps the callback argument to ExpenseChartsScreen stable across
        // recompositions.
        composer.startReplaceGroup(-1906306208)
        var rememberedValue = composer.rememberedValue()
        if (rememberedValue === Composer.Companion.Empty) {
            val value: () -> Unit =
                { showChartsState.value = false }
            composer.updateRememberedValue(value)
            rememberedValue = value
        }
        composer.endReplaceGroup()
        // onNavigateToPremium is forwarded unchanged, while the close action is wrapped here so
        // that it only clears the flag.
        ExpenseChartsScreen(
            allExpenses,
            defaultCurrency,
            rememberedValue as () -> Unit,
            onNavigateToPremium
        )

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
