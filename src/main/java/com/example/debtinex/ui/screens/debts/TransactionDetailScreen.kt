/*
 * Shows one transaction and its children from TransactionDetailViewModel, with a PDF export button
 * in the top bar and buttons for adding children in the bottom bar. Three pieces of local state
 * choose which overlay appears after the Scaffold: addType opens a sheet for a new child,
 * childToEdit a sheet for editing one, and childToDelete a confirmation dialog. childToEdit and
 * childToDelete are handed as MutableState objects to ChildTransactionsCardContent so the child
 * rows can set them. Every change goes through the view model, and the screen redraws from its
 * transaction flow.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.debtinex.R
import com.example.debtinex.data.model.Transaction
import com.example.debtinex.data.model.TransactionType
import com.example.debtinex.ui.components.formatAmountInput
import com.example.debtinex.ui.theme.accentBlue
import com.example.debtinex.ui.theme.negativeRed
import com.example.debtinex.ui.theme.positiveGreen
import com.example.debtinex.ui.viewmodel.TransactionDetailViewModel
import java.text.DateFormat

/**
 * One root transaction with its children: lend or borrow more, pay part of it back, edit or
 * delete a child, and export a PDF.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TransactionDetailScreen(
    onBack: () -> Unit,
    viewModel: TransactionDetailViewModel = hiltViewModel()
) {
    // Captured during composition because exportPdf and sharePdf need a Context, and the click
    // lambda is not composable and cannot read LocalContext.
    val context = LocalContext.current
    val transaction by viewModel.transaction.collectAsState()
    val personName by viewModel.personName.collectAsState()
    // Kept as MutableState objects rather than delegated vars so they can be passed to
    // ChildTransactionsCardContent, which writes them. The overlays below read .value.
    val childToEdit = remember { mutableStateOf<Transaction?>(null) }
    val childToDelete = remember { mutableStateOf<Transaction?>(null) }
    // The type of the child being added: the parent's own type for more, the opposite to pay back.
    var addType by remember { mutableStateOf<TransactionType?>(null) }
    // True from the tap on export until exportPdf calls back. While it is true the icon is
    // replaced by a spinner, so there is nothing to tap again.
    var isExporting by remember { mutableStateOf(false) }
    // Remembered per onBack, so the top bar keeps one BackButton instance until the callback
    // changes.
    val backButton = remember(onBack) { BackButton(onBack) }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(personName, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { backButton() },
                actions = {
                    if (isExporting) {
                        CircularProgressIndicator(modifier = Modifier.padding(horizontal = 14.dp).size(20.dp), strokeWidth = 2.dp)
                    } else {
                        // Sets isExporting before calling exportPdf. The callback resets it and
                        // passes the uri it receives to sharePdf.
                        IconButton(onClick = {
                            isExporting = true
                            viewModel.exportPdf(context) { uri ->
                                isExporting = false
                                sharePdf(context, uri)
                            }
                        }) {
                            Icon(Icons.Default.PictureAsPdf, contentDescription = null, tint = accentBlue)
                        }
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = MaterialTheme.colorScheme.background)
            )
        },
        bottomBar = {
            transaction?.let { tx ->
                val opposite = if (tx.type == TransactionType.LEND) TransactionType.BORROW else TransactionType.LEND
                // The bottom bar appears only once the transaction has loaded. The left button
                // adds a child of the parent's own type, and the right one a child of the opposite
                // type, which the sheet treats as a payment. For a LEND parent, the left button
                // sets addType to LEND and the right one to BORROW.
                Row(
                    modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Button(
                        onClick = { addType = tx.type },
                        modifier = Modifier.weight(1f).height(50.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = if (tx.type == TransactionType.LEND) positiveGreen else negativeRed)
                    ) {
                        TransactionDetailMoreLabel(stringResource(if (tx.type == TransactionType.LEND) R.string.tx_lend_more else R.string.tx_borrow_more))
                    }
                    Button(
                        onClick = { addType = opposite },
                        modifier = Modifier.weight(1f).height(50.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = accentBlue)
                    ) {
                        TransactionDetailMoreLabel(stringResource(R.string.tx_partially_pay))
                    }
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        val tx = transaction
        // Until the flow delivers a transaction, only a spinner is shown and the bottom bar stays
        // empty.
        if (tx == null) {
            Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            LazyColumn(
                modifier = Modifier.padding(padding),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
            ) {
                // The parent's items are added first by transactionHeaderItem, followed by a
                // single item for the related section.
                transactionHeaderItem(tx)
                item {
                    SectionLabel(stringResource(R.string.section_related))
                    // With no children, a placeholder text replaces the card.
                    if (tx.children.isEmpty()) {
                        Text(
                            stringResource(R.string.tx_no_related),
                            modifier = Modifier.fillMaxWidth().padding(32.dp),
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                        )
                    } else {
                        Card(
                            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
                        ) {
                            // The two MutableStates are passed in so that actions on a child row
                            // open the edit sheet or the delete dialog declared below.
                            ChildTransactionsCardContent(tx, childToEdit, childToDelete)
                        }
                    }
                }
            }
        }
    }

    // Returns from the composable while no transaction is loaded, so no sheet or dialog can appear
    // without a parent. Any state already set stays remembered and takes effect once the
    // transaction arrives.
    val tx = transaction ?: return

    // A non-null addType opens the add sheet, and comparing it with the parent's type decides
    // between adding more and paying back.
    addType?.let { type ->
        ModalBottomSheet(
            onDismissRequest = { addType = null },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = MaterialTheme.colorScheme.background
        ) {
            // Paying back is capped at what remains; the child always takes the parent's currency.
            val isPayment = type != tx.type
            // Only a payment passes the person's id as contactId; adding more passes null. The
            // title follows the same choice: partial payment for a payment, otherwise lend more or
            // borrow more by the parent's type. onSave ignores its fifth argument and forwards
            // amount, type, note and date to addChildTransaction.
            AddTransactionScreen(
                type = type,
                personCurrencies = listOf(tx.currencyCode),
                currencyLocked = true,
                maxAmount = if (isPayment) tx.remainingAmount else null,
                contactId = if (isPayment) tx.personId else null,
                title = stringResource(
                    if (isPayment) R.string.tx_partially_pay
                    else if (tx.type == TransactionType.LEND) R.string.tx_lend_more else R.string.tx_borrow_more
                ),
                onSave = { amount, t, note, date, _ -> viewModel.addChildTransaction(amount, t, note, date) },
                onDismiss = { addType = null }
            )
        }
    }

    // A non-null childToEdit opens a sheet prefilled with that child's values. Its type can be
    // changed through the type picker, while the currency stays locked to the child's own.
    childToEdit.value?.let { child ->
        ModalBottomSheet(
            onDismissRequest = { childToEdit.value = null },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = MaterialTheme.colorScheme.background
        ) {
            // The amount is prefilled through stripTrailingZeros and toPlainString, so 12.50
            // becomes "12.5" and 100, which stripping turns into 1E+2, still becomes "100" before
            // formatAmountInput. On save, copy replaces only amount, type, note and date and keeps
            // every other field of the child.
            AddTransactionScreen(
                type = child.type,
                personCurrencies = listOf(child.currencyCode),
                currencyLocked = true,
                initialAmount = formatAmountInput(child.amount.stripTrailingZeros().toPlainString()),
                initialNote = child.note,
                initialDate = child.date,
                showTypePicker = true,
                onSave = { amount, t, note, date, _ ->
                    viewModel.updateChild(child.copy(amount = amount, type = t, note = note, date = date))
                },
                onDismiss = { childToEdit.value = null }
            )
        }
    }

    // Confirming calls deleteChild and then clears the state, while dismissing only clears it and
    // keeps the child.
    childToDelete.value?.let { child ->
        DeleteTransactionDialog(
            onConfirm = { viewModel.deleteChild(child); childToDelete.value = null },
            onDismiss = { childToDelete.value = null }
        )
    }
}

/**
 * The root transaction: its note, date, type, total and what remains.
 */
@Composable
internal fun ParentTransactionCard(tx: Transaction) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // A blank note is replaced by the no-comment text in a dimmed colour, so the first
            // line is never empty.
            Text(
                tx.note.ifBlank { stringResource(R.string.tx_no_comment) },
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                color = if (tx.note.isBlank()) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f) else MaterialTheme.colorScheme.onSurface
            )
            // The date is formatted in the default locale's MEDIUM style using
            // java.text.DateFormat.
            ParentTransactionLine(stringResource(R.string.field_date), DateFormat.getDateInstance(DateFormat.MEDIUM).format(tx.date))
            // The label and colour follow the LEND check: lend text in green for LEND, and borrow
            // text in red for any other type.
            ParentTransactionLine(
                stringResource(R.string.field_type),
                stringResource(if (tx.type == TransactionType.LEND) R.string.tx_lend else R.string.tx_borrow),
                if (tx.type == TransactionType.LEND) positiveGreen else negativeRed
            )
            // Total and remainder come as strings formatted with their currency by Transaction,
            // and the remainder is drawn in the accent blue.
            ParentTransactionLine(stringResource(R.string.tx_total), tx.formattedTotalWithCurrency())
            ParentTransactionLine(stringResource(R.string.tx_remainder), tx.formattedRemainingWithCurrency(), accentBlue)
        }
    }
}

/**
 * Draws one label and value row preceded by a thin divider, which separates it from the note or
 * the row above. The default Color.Unspecified leaves the value in the text's normal colour.
 */
@Composable
private fun ParentTransactionLine(label: String, value: String, valueColor: Color = Color.Unspecified) {
    HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(label, fontSize = 16.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
        Text(value, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = valueColor)
    }
}

/**
 * Wraps the child's row content in SwipeEditDeleteRow with the given edit and delete callbacks,
 * passing an empty lambda as its first argument.
 */
@Composable
internal fun SwipeableChildRow(child: Transaction, onEdit: () -> Unit, onDelete: () -> Unit) {
    SwipeEditDeleteRow({}, onEdit, onDelete) { TransactionRowContent(child) }
}
