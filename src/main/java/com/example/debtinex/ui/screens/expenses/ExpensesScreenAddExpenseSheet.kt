/*
 * Renders the body of the add-expense sheet: when invoked inside a column, it passes the view
 * model and a close callback to AddExpenseScreen. The close callback sets the shared show-add flag
 * to false. The flag's owner can then hide the sheet on its next recomposition.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.example.debtinex.ui.viewmodel.ExpensesViewModel

internal class ExpensesScreenAddExpenseSheet(private val viewModel: ExpensesViewModel, private val showAddExpenseState: MutableState<Boolean>) : @Composable (ColumnScope) -> Unit {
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
                568175351,
                `$changed`,
                -1,
                "com.example.debtinex.ui.screens.expenses.ExpensesScreen.<anonymous> (ExpensesScreen.kt:159)"
            )
        }

        // The close lambda is built once, kept in the composition slot and reused, so
        // AddExpenseScreen gets the same instance on every recomposition. The lambda captures the
        // MutableState object rather than its current value, so each call writes the live flag.
        composer.startReplaceGroup(-1906338652)
        var rememberedValue = composer.rememberedValue()
        if (rememberedValue === Composer.Companion.Empty) {
            val value: () -> Unit =
                { showAddExpenseState.value = false }
            composer.updateRememberedValue(value)
            rememberedValue = value
        }
        composer.endReplaceGroup()
        AddExpenseScreen(
            viewModel,
            rememberedValue as () -> Unit
        )

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
