/*
 * Binds one category to onSelect, giving a no-argument function that reports that category when
 * invoked.
 */
package com.example.debtinex.ui.screens.expenses

import com.example.debtinex.data.model.ExpenseCategory

internal class CategoryPickerSelectAction(
    private val onSelect: (ExpenseCategory) -> Unit,
    private val category: ExpenseCategory,
) : Function0<Unit> {
    override fun invoke() {
        onSelect(category)
    }
}
