/*
 * Opens the shared expense form filled from an existing expense and saves an edited copy of it.
 * Amount, note, date and category start from the expense. The form has no template button, and the
 * save slot gets the original expense together with the edited states.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.example.debtinex.R
import com.example.debtinex.data.model.Expense
import com.example.debtinex.ui.components.formatAmountInput
import com.example.debtinex.ui.components.parseAmount
import com.example.debtinex.ui.viewmodel.ExpensesViewModel
import java.math.BigDecimal
import java.util.Calendar

/** The expense form filled with the expense's values; Save writes an edited copy of it. */
@Composable
fun EditExpenseScreen(
    expense: Expense,
    viewModel: ExpensesViewModel,
    onDismiss: () -> Unit
) {
    // toPlainString avoids exponent notation, such as 1E+3, that toString can give for some
    // BigDecimal scales. The text then goes through formatAmountInput like typed input.
    val amountText = remember { mutableStateOf(formatAmountInput(expense.amount.toPlainString())) }
    val note = remember { mutableStateOf(expense.note ?: "") }
    // A new Calendar set to the expense's date keeps its time of day, so the time chip shows the
    // stored time.
    val selectedCal = remember { mutableStateOf(Calendar.getInstance().apply { time = expense.date }) }
    val selectedCategory = remember { mutableStateOf(expense.category) }
    val showCategoryPicker = remember { mutableStateOf(false) }
    val amount = parseAmount(amountText.value)
    val isValid = amount > BigDecimal.ZERO

    ExpenseForm(
        title = stringResource(R.string.edit_expense_title),
        viewModel = viewModel,
        amountText = amountText,
        note = note,
        selectedCal = selectedCal,
        selectedCategory = selectedCategory,
        showCategoryPicker = showCategoryPicker,
        onDismiss = onDismiss,
        saveButton = { SaveButtonAction(viewModel, expense, amount, onDismiss, isValid, note, selectedCal, selectedCategory) },
        categoryRow = { CategoryPickerRow(showCategoryPicker, selectedCategory) }
    )
}
