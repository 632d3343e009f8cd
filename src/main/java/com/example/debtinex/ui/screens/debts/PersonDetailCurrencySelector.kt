/*
 * Adapts the view model into a (String) -> Unit callback that forwards each chosen currency code.
 */
package com.example.debtinex.ui.screens.debts

import com.example.debtinex.ui.viewmodel.PersonDetailViewModel

internal class PersonDetailCurrencySelector(
    private val viewModel: PersonDetailViewModel,
) : (String) -> Unit {
    override fun invoke(code: String) {
        viewModel.selectCurrency(code)
    }
}
