/*
 * Confirm button for the delete dialog: tapping it clears the shared dialog flag and then runs the
 * delete callback.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ExpenseRowDeleteConfirm(
    private val onDelete: () -> Unit,
    private val showDeleteDialog: MutableState<Boolean>
) {

    @Composable
    fun invoke() {
        // The flag is cleared first, so the dialog closes even if onDelete throws.
        TextButton(
            onClick = {
                showDeleteDialog.value = false
                onDelete()
            },
            content = ExpensesScreenComposables.deleteExpenseConfirmLabel
        )
    }
}
