/*
 * Renders the edit sheet for a single expense by handing that expense, the view model and a close
 * callback to EditExpenseScreen. The selection being edited lives in the shared
 * expenseToEditState, and closing clears that selection by writing null to it. This class only
 * writes that state and never reads it.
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

import com.example.debtinex.data.model.Expense
import com.example.debtinex.ui.viewmodel.ExpensesViewModel

internal class ExpensesScreenEditExpenseSheet(private val expense: Expense, private val viewModel: ExpensesViewModel, private val expenseToEditState: MutableState<Expense?>) : @Composable (ColumnScope) -> Unit {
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
                1043624271,
                `$changed`,
                -1,
                "com.example.debtinex.ui.screens.expenses.ExpensesScreen.<anonymous>.<anonymous> (ExpensesScreen.kt:173)"
            )
        }
        // The close lambda is remembered without keys, so EditExpenseScreen receives one stable
        // instance for as long as this position stays in the composition.
        composer.startReplaceGroup(753026753)
        var rememberedValue = composer.rememberedValue()
        if (rememberedValue === Composer.Companion.Empty) {
            val value: () -> Unit = {
                expenseToEditState.value = null
            }
            composer.updateRememberedValue(value)
            rememberedValue = value
        }
        composer.endReplaceGroup()
        // The expense shown is the one fixed in the constructor, not read from expenseToEditState.
        // A different expense needs a new instance of this class.
        EditExpenseScreen(
            expense,
            viewModel,
            rememberedValue as () -> Unit
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
