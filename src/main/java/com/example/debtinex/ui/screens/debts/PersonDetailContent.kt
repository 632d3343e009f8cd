/*
 * Lays out the body of the person screen as one lazy list: the balance header card, the reminder
 * section, a history label, and then either an empty message or a single card holding the person's
 * root transactions for the selected currency. It owns no state of its own. The person and the
 * currency arrive as State objects. Tapping a row calls onNavigateToTransaction, and swiping a row
 * to edit or delete only writes txToEdit or txToDelete, so the caller opens the matching sheet or
 * dialog.
 */
package com.example.debtinex.ui.screens.debts

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.debtinex.R
import com.example.debtinex.data.model.Person
import com.example.debtinex.data.model.Transaction
import com.example.debtinex.ui.viewmodel.PersonDetailViewModel

@Composable
internal fun PersonDetailContent(
    padding: PaddingValues,
    personState: State<Person?>,
    viewModel: PersonDetailViewModel,
    context: Context,
    onNavigateToTransaction: (String, String) -> Unit,
    selectedCurrencyState: State<String>,
    showNotificationSheet: MutableState<Boolean>,
    txToEdit: MutableState<Transaction?>,
    txToDelete: MutableState<Transaction?>
) {
    // Person not loaded yet: show a progress indicator
    val person = personState.value ?: run {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        // Because run is inline, this return leaves PersonDetailContent itself, not just the
        // lambda, so none of the list below is composed while the person is null.
        return
    }

    // The currency is read on each composition, so picking another currency recomposes this
    // function and recomputes rootTxs. The header and the list therefore always show the same
    // currency.
    val cur: String = selectedCurrencyState.value
    val rootTxs = person.rootTransactions(cur)

    LazyColumn(
        modifier = Modifier.padding(padding),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        item {
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                PersonDetailHeader(person, cur, viewModel)
            }
        }

        item { ReminderSection(person, context, viewModel, showNotificationSheet) }

        item { SectionLabel(stringResource(R.string.section_history)) }

        item { Spacer(Modifier.height(8.dp)) }

        if (rootTxs.isEmpty()) {
            item {
                Box(Modifier.fillMaxWidth().padding(32.dp), Alignment.Center) {
                    Text(stringResource(R.string.tx_no_transactions), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
                }
            }
        } else {
            // Every row sits inside this one lazy item and one card rather than one item per
            // transaction, so the whole group is composed together and framed by a single rounded
            // card.
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                    elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
                ) {
                    // A divider goes before each row except the first, so three transactions get
                    // two dividers.
                    rootTxs.forEachIndexed { index, tx ->
                        if (index > 0) HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
                        // The lambda reads personState when the row is tapped instead of capturing
                        // person, so it uses the current person's id, and a tap does nothing if
                        // the person has become null. The remember keys keep the lambda stable
                        // across recompositions until the transaction or the navigation callback
                        // changes.
                        val onClick: () -> Unit = remember(personState, onNavigateToTransaction, tx) {
                            {
                                personState.value?.let { p ->
                                    onNavigateToTransaction(p.id.toString(), tx.id.toString())
                                }
                            }
                        }
                        // Edit and delete only store the transaction in the shared state. The
                        // screen shows the edit sheet or the delete dialog whenever that value is
                        // non-null.
                        val onEdit = remember(tx) {
                            { txToEdit.value = tx }
                        }
                        val onDelete = remember(tx) {
                            { txToDelete.value = tx }
                        }
                        SwipeableTransactionRow(tx, onClick, onEdit, onDelete)
                    }
                }
            }
        }

        item { Spacer(Modifier.height(32.dp)) }
    }
}
