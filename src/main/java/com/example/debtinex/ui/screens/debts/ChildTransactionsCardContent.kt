/*
 * Lists a transaction's children as swipeable rows and stores the child picked for editing or
 * deletion in the caller-supplied state holders.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.example.debtinex.data.model.Transaction

@Composable
internal fun ColumnScope.ChildTransactionsCardContent(
    tx: Transaction,
    childToEdit: MutableState<Transaction?>,
    childToDelete: MutableState<Transaction?>,
) {
    // Dividers go only between rows, never above the first, and an empty children list draws
    // nothing.
    tx.children.forEachIndexed { index, child ->
        if (index > 0) {
            HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
        }
        // Each callback captures its own child, so the state names the exact row acted on.
        SwipeableChildRow(
            child = child,
            onEdit = { childToEdit.value = child },
            onDelete = { childToDelete.value = child },
        )
    }
}
