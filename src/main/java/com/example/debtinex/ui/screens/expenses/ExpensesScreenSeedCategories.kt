/*
 * Suspend helper that hands category seeding to the view model, so it must be called from a
 * coroutine.
 */
package com.example.debtinex.ui.screens.expenses

import com.example.debtinex.ui.viewmodel.ExpensesViewModel

internal suspend fun seedCategories(viewModel: ExpensesViewModel) {
    viewModel.seedCategoriesIfNeeded()
}
