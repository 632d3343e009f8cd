/*
 * Renders the save button for editing an existing expense. On tap it copies the given expense with
 * the new amount and with the date, note and category read from the shared states, passes the copy
 * to updateExpense, then calls onDismiss. The button is disabled while isValid is false.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.height
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.debtinex.data.model.Expense
import com.example.debtinex.data.model.ExpenseCategory
import com.example.debtinex.ui.viewmodel.ExpensesViewModel
import java.math.BigDecimal
import java.util.Calendar

@Composable
internal fun SaveButtonAction(
    viewModel: ExpensesViewModel,
    expense: Expense,
    amount: BigDecimal,
    onDismiss: () -> Unit,
    isValid: Boolean,
    note: MutableState<String>,
    selectedCal: MutableState<Calendar>,
    selectedCategory: MutableState<ExpenseCategory?>
) {
    val modifier = Modifier.height(34.dp)
    // The date, note and category states are read only when the lambda runs, so it saves their
    // values at click time, while a new amount rebuilds the lambda through the remember keys.
    val onClick = remember(viewModel, expense, amount, onDismiss) {
        {
            viewModel.updateExpense(
                expense.copy(
                    amount = amount,
                    date = selectedCal.value.time,
                    // A blank note is saved as no note
                    note = note.value.ifBlank { null },
                    category = selectedCategory.value
                )
            )
            // Dismissal runs only after updateExpense has been called with the edited copy.
            onDismiss()
        }
    }
    TextButton(
        onClick = onClick,
        modifier = modifier,
        enabled = isValid,
        content = { SaveButtonLabel(isValid) }
    )
}
