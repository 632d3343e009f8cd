/*
 * Cancel button for the delete dialog: tapping it only sets the shared showDeleteDialog flag to
 * false, which closes the dialog without deleting anything.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ExpenseRowCancel(
    private val showDeleteDialog: MutableState<Boolean>
) {

    @Composable
    fun invoke() {
        TextButton(onClick = { showDeleteDialog.value = false }, content = ExpensesScreenComposables.deleteExpenseCancelLabel)
    }
}
