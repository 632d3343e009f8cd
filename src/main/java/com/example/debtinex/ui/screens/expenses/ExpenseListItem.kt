/*
 * Renders one expense as a lazy-list row and wires its two actions to shared state. Deleting goes
 * straight to the view model. A click only stores this expense in the caller-held expenseToEdit
 * state, so any editing is left to whatever observes that state.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.debtinex.data.model.Expense
import com.example.debtinex.ui.viewmodel.ExpensesViewModel

/** List item for a single expense; clicking opens it for editing. */
internal class ExpenseListItem(
    private val expense: Expense,
    private val viewModel: ExpensesViewModel,
    private val expenseToEdit: MutableState<Expense?>
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope)
    {
        ExpenseRow(
            expense = expense,
            onDelete = { viewModel.deleteExpense(expense) },
            onClick = { expenseToEdit.value = expense }
        )
        // Adds an 8 dp gap below each row so consecutive expenses do not touch.
        Spacer(Modifier.height(8.dp))
    }
}
