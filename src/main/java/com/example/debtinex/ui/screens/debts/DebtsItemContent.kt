/*
 * Renders one entry of a lazy list of people by index. It picks a plain PersonRow or a
 * SwipeablePersonRow from the person's per-currency balances, then draws an inset divider below
 * either one. The class is itself a composable function of item scope and index, so it can serve
 * as lazy-list item content.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.debtinex.data.model.Person
import com.example.debtinex.ui.viewmodel.DebtsViewModel
import com.example.debtinex.util.isZero

internal class DebtsItemContent(
    private val items: List<Person>,
    private val onNavigateToPerson: (Person) -> Unit,
    private val viewModel: DebtsViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items; an out-of-range index throws.
        val person = items[index]
        // True if any currency's total balance is nonzero, so a person with no currencies counts
        // as debt-free and gets the swipeable row.
        val hasDebts = person.currencies.any { !person.totalBalance(it).isZero() }

        // Only people with no outstanding balance get the swipe-to-archive action; rows with open
        // debts are plain.
        if (hasDebts) {
            val onNavigateToPersonForItem =
                remember(onNavigateToPerson, person) {
                    OpenPersonAction(onNavigateToPerson, person)
                }
            PersonRow(person, onNavigateToPersonForItem)
        } else {
            val onNavigateToPersonForItem =
                remember(
                    onNavigateToPerson,
                    person,
                ) {
                    OpenPersonAction(onNavigateToPerson, person)
                }
            val onArchive =
                remember(
                    viewModel,
                    person,
                ) {
                    PersonSwipeAction(viewModel, person)
                }
            SwipeablePersonRow(person, onNavigateToPersonForItem, onArchive)
        }
        // The divider is drawn for both row kinds, indented 16dp, 0.5dp thick, in onSurface at 12%
        // alpha.
        HorizontalDivider(
            Modifier.padding(start = 16.dp),
            0.5.dp,
            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f),
        )
    }
}
