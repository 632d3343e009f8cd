/*
 * Supplies one lazy-list item holding the person's balance header, whose currency choice goes to
 * the view model, followed by an 8 dp gap.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.debtinex.data.model.Person
import com.example.debtinex.ui.viewmodel.PersonDetailViewModel

internal class PersonDetailBalanceItem(
    private val person: Person,
    private val currency: String,
    private val viewModel: PersonDetailViewModel
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Remembered per viewModel, so the header gets the same selector instance on each
        // recomposition rather than a new one.
        val onCurrencySelected = remember(viewModel) { PersonDetailCurrencySelector(viewModel) }
        BalanceHeader(person, currency, onCurrencySelected)
        Spacer(Modifier.height(8.dp))
    }
}
