/*
 * Adds one lazy-list item holding the transaction section label, the parent transaction card and
 * the spacing around the card.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.debtinex.R
import com.example.debtinex.data.model.Transaction

fun LazyListScope.transactionHeaderItem(tx: Transaction) {
    // As one item, the label, card and spacers scroll together as a single unit.
    item {
        SectionLabel(stringResource(R.string.section_transaction))
        Spacer(Modifier.height(4.dp))
        ParentTransactionCard(tx)
        Spacer(Modifier.height(12.dp))
    }
}
