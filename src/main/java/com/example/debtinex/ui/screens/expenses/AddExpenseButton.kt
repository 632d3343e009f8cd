/*
 * Save button for the expense form: when clicked, it hands the entered amount, default currency,
 * chosen date, note and category to the view model's addExpense, then closes the form.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.height
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.debtinex.data.model.ExpenseCategory
import com.example.debtinex.ui.viewmodel.ExpensesViewModel
import java.math.BigDecimal
import java.util.Calendar

@Composable
internal fun AddExpenseButton(
    viewModel: ExpensesViewModel,
    amount: BigDecimal,
    defaultCurrency: State<String>,
    onDismiss: () -> Unit,
    isValid: Boolean,
    selectedCal: MutableState<Calendar>,
    note: MutableState<String>,
    selectedCategory: MutableState<ExpenseCategory?>
) {
    // The click lambda is remembered against viewModel, amount, currency state and onDismiss;
    // date, note and category are read through .value at click time, so their latest values are
    // saved.
    TextButton(
        onClick = remember(viewModel, amount, defaultCurrency, onDismiss) {
            {
                // A blank or whitespace-only note is sent as null, and with no category selected
                // the category id is null.
                viewModel.addExpense(
                    amount,
                    defaultCurrency.value,
                    selectedCal.value.time,
                    note.value.ifBlank { null },
                    selectedCategory.value?.id
                )
                onDismiss()
            }
        },
        modifier = Modifier.height(34.dp),
        enabled = isValid,
        content = { SaveButtonLabel(isValid) }
    )
}
