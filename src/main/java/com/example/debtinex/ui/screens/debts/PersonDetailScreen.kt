/*
 * Builds the person detail screen: a Scaffold whose top bar, bottom lend and borrow bar and
 * PersonDetailContent body sit under a set of sheets and a dialog, plus the smaller pieces those
 * parts use. The view model's person, selected currency and locked currencies are collected as
 * Compose state. Remembered MutableState flags are passed down so that rows, bars and the top bar
 * can ask for a sheet or dialog, and after the Scaffold each flag that is set composes its
 * overlay. Saving from any overlay calls the view model and then clears the flag that opened it.
 */
package com.example.debtinex.ui.screens.debts

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBackIos
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.debtinex.R
import com.example.debtinex.data.model.Person
import com.example.debtinex.data.model.Transaction
import com.example.debtinex.data.model.TransactionType
import com.example.debtinex.notification.ReminderScheduler
import com.example.debtinex.ui.components.formatAmountInput
import com.example.debtinex.ui.theme.AccentOrange
import com.example.debtinex.ui.theme.accentBlue
import com.example.debtinex.ui.theme.negativeRed
import com.example.debtinex.ui.theme.positiveGreen
import com.example.debtinex.ui.viewmodel.PersonDetailViewModel
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt

/**
 * One person's debts: balance per currency, lend and borrow, the transaction list, a reminder,
 * editing the person and a PDF export.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PersonDetailScreen(
    onNavigateBack: () -> Unit,
    onNavigateToTransaction: (personId: String, transactionId: String) -> Unit,
    viewModel: PersonDetailViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // personState is kept as a State object instead of a delegated value, so it can be handed down
    // to the top bar slot and the body and read only when needed.
    val personState = viewModel.person.collectAsState()
    val selectedCurrency by viewModel.selectedCurrency.collectAsState()
    val lockedCurrencies by viewModel.lockedCurrencies.collectAsState()
    // Without an explicit choice the person's primary currency is shown.
    val selectedCurrencyState = rememberUpdatedState(selectedCurrency ?: personState.value?.currencyCode ?: "")
    // These holders are remembered here, above both the Scaffold and the overlays, so the list and
    // bars that set them and the sheets that read them share one instance.
    val showEditPerson = remember { mutableStateOf(false) }
    val isExportingPdf = remember { mutableStateOf(false) }
    val showNotificationSheet = remember { mutableStateOf(false) }
    val txToEdit = remember { mutableStateOf<Transaction?>(null) }
    val txToDelete = remember { mutableStateOf<Transaction?>(null) }
    // addType is used only in this function: null means no add sheet, and LEND or BORROW opens the
    // sheet with that type preselected.
    var addType by remember { mutableStateOf<TransactionType?>(null) }
    // Reminders are notifications, which Android 13 and later show only with this permission.
    val notificationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }

    // The remember keys are the three plain parameters only. showEditPerson and isExportingPdf are
    // remembered once and keep their identity, so the slot reads their current values without
    // being rebuilt.
    val topBar = remember(onNavigateBack, viewModel, context) {
        PersonDetailTopBarSlot(onNavigateBack, viewModel, context, personState, showEditPerson, isExportingPdf)
    }
    // Called directly: a class that implements a composable function type has no working
    // FunctionN bridge, so it must not be handed over as a slot.
    Scaffold(
        topBar = { topBar() },
        bottomBar = { LendBorrowBar(onAdd = { addType = it }) },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        PersonDetailContent(
            padding, personState, viewModel, context, onNavigateToTransaction, selectedCurrencyState,
            showNotificationSheet, txToEdit, txToDelete
        )
    }

    // The overlays below need the person. While it is null the function returns after the
    // Scaffold, so no sheet or dialog is composed even if one of the flags is already set.
    val person = personState.value ?: return

    // skipPartiallyExpanded opens this and the other sheets fully expanded. The add form starts in
    // the chosen type and in the currency the screen currently shows, and dismissing the sheet
    // clears addType.
    addType?.let { type ->
        ModalBottomSheet(
            onDismissRequest = { addType = null },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = MaterialTheme.colorScheme.background
        ) {
            AddTransactionScreen(
                type = type,
                personCurrencies = person.currencies,
                initialCurrency = selectedCurrencyState.value,
                onSave = { amount, t, note, date, currency -> viewModel.addTransaction(amount, t, note, date, currency) },
                onDismiss = { addType = null }
            )
        }
    }

    txToEdit.value?.let { tx ->
        ModalBottomSheet(
            onDismissRequest = { txToEdit.value = null },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = MaterialTheme.colorScheme.background
        ) {
            // Editing reuses the add form, prefilled from tx. The amount is stripped of trailing
            // zeros and written in plain notation before formatting, so 12.50 becomes 12.5 and
            // 1E+2 becomes 100. Saving passes a copy of tx with the five edited fields replaced,
            // so its id and every other field stay as they were.
            AddTransactionScreen(
                type = tx.type,
                personCurrencies = person.currencies,
                initialCurrency = tx.currencyCode,
                initialAmount = formatAmountInput(tx.amount.stripTrailingZeros().toPlainString()),
                initialNote = tx.note,
                initialDate = tx.date,
                showTypePicker = true,
                onSave = { amount, t, note, date, currency ->
                    viewModel.updateTransaction(tx.copy(amount = amount, type = t, note = note, date = date, currencyCode = currency))
                },
                onDismiss = { txToEdit.value = null }
            )
        }
    }

    // Confirming deletes through the view model and then clears txToDelete so the dialog closes.
    // Dismissing only clears it.
    txToDelete.value?.let { tx ->
        DeleteTransactionDialog(
            onConfirm = { viewModel.deleteTransaction(tx); txToDelete.value = null },
            onDismiss = { txToDelete.value = null }
        )
    }

    if (showNotificationSheet.value) {
        ModalBottomSheet(
            onDismissRequest = { writeShowNotificationSheet(showNotificationSheet, false) },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ) {
            // On API 33 and later, a missing notification permission triggers a permission
            // request. The reminder is then scheduled with the person's id and name and stored
            // through the view model straight away, without waiting for the answer. Only after
            // that does the sheet close.
            NotificationSchedulerSheet(
                initialDate = person.reminderDate,
                onDismiss = { writeShowNotificationSheet(showNotificationSheet, false) },
                onSave = { date ->
                    if (Build.VERSION.SDK_INT >= 33 &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                    ) notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                    ReminderScheduler.schedule(context, person.id, person.name, date)
                    viewModel.updateReminderDate(date)
                    writeShowNotificationSheet(showNotificationSheet, false)
                }
            )
        }
    }

    if (showEditPerson.value) {
        ModalBottomSheet(
            onDismissRequest = { writeShowEditPerson(showEditPerson, false) },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = MaterialTheme.colorScheme.background
        ) {
            // Save forwards the new name and currency list to updatePersonDetails and then closes
            // the sheet. Dismissing only closes it and keeps no edits.
            EditPersonSheet(
                person = person,
                lockedCurrencies = lockedCurrencies,
                onDismiss = { writeShowEditPerson(showEditPerson, false) },
                onSave = { name, currencies ->
                    viewModel.updatePersonDetails(name, currencies)
                    writeShowEditPerson(showEditPerson, false)
                }
            )
        }
    }
}

/**
 * Each helper below only reads or writes the value of the State it is given and keeps nothing of
 * its own. A write through one of them recomposes whatever reads that state.
 */
internal fun readPerson(person: State<Person?>): Person? = person.value

internal fun writeShowEditPerson(showEditPerson: MutableState<Boolean>, value: Boolean) {
    showEditPerson.value = value
}

internal fun readIsExportingPdf(isExportingPdf: MutableState<Boolean>): Boolean = isExportingPdf.value

internal fun writeIsExportingPdf(isExportingPdf: MutableState<Boolean>, value: Boolean) {
    isExportingPdf.value = value
}

internal fun writeShowNotificationSheet(showNotificationSheet: MutableState<Boolean>, value: Boolean) {
    showNotificationSheet.value = value
}

/**
 * Returns the held Calendar itself, not a copy. Mutating it in place would change the selection
 * without a state write, so nothing reading it would recompose.
 */
internal fun notificationSchedulerSelectedDate(selectedDate: MutableState<Calendar>): Calendar = selectedDate.value

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PersonTopBar(
    personName: String,
    onNavigateBack: () -> Unit,
    onEditPerson: () -> Unit,
    isExporting: Boolean,
    onExportPdf: () -> Unit
) {
    // The back button is built once for each onNavigateBack and then called directly inside the
    // navigationIcon slot.
    val backButton = remember(onNavigateBack) { BackButton(onNavigateBack) }
    CenterAlignedTopAppBar(
        title = { Text(personName, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = { backButton() },
        actions = {
            IconButton(onClick = onEditPerson) {
                Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.action_edit), tint = accentBlue)
            }
            // While a PDF is being written the button gives way to a spinner.
            if (isExporting) {
                // The spinner is padded to roughly the footprint of the icon button it replaces,
                // so the edit button does not jump sideways while exporting.
                CircularProgressIndicator(modifier = Modifier.padding(horizontal = 14.dp).size(20.dp), strokeWidth = 2.dp)
            } else {
                IconButton(onClick = onExportPdf) {
                    Icon(Icons.Default.PictureAsPdf, contentDescription = null, tint = accentBlue)
                }
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = MaterialTheme.colorScheme.background)
    )
}

/** Arrow and label of [BackButton]. */
@Composable
internal fun BackButtonContent() {
    Icon(Icons.AutoMirrored.Filled.ArrowBackIos, contentDescription = null, modifier = Modifier.size(18.dp), tint = accentBlue)
    Text(stringResource(R.string.action_back), color = accentBlue, fontSize = 16.sp)
}

@Composable
internal fun LazyItemScope.PersonDetailHeader(person: Person, currency: String, viewModel: PersonDetailViewModel) {
    // Builds a PersonDetailBalanceItem from these arguments and invokes it with this LazyItemScope
    // as receiver. Nothing is remembered, so a new one is created on every recomposition.
    PersonDetailBalanceItem(person, currency, viewModel)(this)
}

@Composable
internal fun LazyItemScope.ReminderSection(
    person: Person,
    context: Context,
    viewModel: PersonDetailViewModel,
    showNotificationSheet: MutableState<Boolean>
) {
    // Like PersonDetailHeader, this creates the item on every call and invokes it with this
    // LazyItemScope as receiver.
    PersonDetailReminderItem(person, context, viewModel, showNotificationSheet)(this)
}

/**
 * The balance in [currency], who owes whom, and one chip per currency when the person has several.
 */
@Composable
internal fun BalanceHeader(person: Person, currency: String, onCurrencySelected: (String) -> Unit) {
    // The > and < checks on this BigDecimal use compareTo, and signum also ignores scale, so 0.00
    // counts as zero. A balance of 5 shows green with the they-owe label, -5 shows red with the
    // you-owe label, and 0 or 0.00 shows the plain colour with no label.
    val balance = person.totalBalance(currency)
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 20.dp, start = 16.dp, end = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.balance_total), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
        Spacer(Modifier.height(4.dp))
        // formattedBalance drops the sign, so the colour and the label below carry the direction.
        Text(
            person.formattedBalance(currency),
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold,
            color = if (balance > BigDecimal.ZERO) positiveGreen else if (balance < BigDecimal.ZERO) negativeRed else MaterialTheme.colorScheme.onSurface
        )
        if (balance.signum() != 0) {
            Text(
                stringResource(if (balance > BigDecimal.ZERO) R.string.summary_they_owe else R.string.summary_you_owe),
                fontSize = 13.sp,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
            )
        }
        // Chips appear only with two or more currencies. Each chip reports its own code through
        // onCurrencySelected, and only the chip equal to currency is highlighted, so if currency
        // matches no chip, none is highlighted.
        if (person.currencies.size > 1) {
            Spacer(Modifier.height(12.dp))
            // The chip row scrolls sideways, so a long list of currencies stays reachable instead
            // of being squeezed.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                person.currencies.forEach { cur ->
                    val isSelected = cur == currency
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(14.dp))
                            .background(if (isSelected) accentBlue else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
                            .clickable { onCurrencySelected(cur) }
                            .padding(horizontal = 16.dp, vertical = 6.dp)
                    ) {
                        Text(cur, color = if (isSelected) Color.White else MaterialTheme.colorScheme.onSurface, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}

@Composable
internal fun SectionLabel(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = 16.dp, top = 8.dp),
        fontSize = 13.sp,
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
    )
}

/**
 * Shows the set reminder with a clear button, or an invitation to set one; tapping the card opens
 * the reminder sheet.
 */
@Composable
internal fun ReminderCard(reminderDate: Date?, onSetNotification: () -> Unit, onClearNotification: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onSetNotification).padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.Notifications, contentDescription = null, modifier = Modifier.size(20.dp), tint = AccentOrange)
            Spacer(Modifier.width(12.dp))
            // A set reminder is shown in the device locale as a medium date with a short time.
            // Without one, an accent-coloured invitation is shown instead.
            Text(
                if (reminderDate != null) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(reminderDate)
                else stringResource(R.string.reminder_set_notification),
                modifier = Modifier.weight(1f),
                fontSize = 16.sp,
                color = if (reminderDate != null) MaterialTheme.colorScheme.onSurface else accentBlue
            )
            if (reminderDate != null) {
                // The clear button is an IconButton inside the clickable row, so it handles its
                // own tap, and clearing does not also open the reminder sheet.
                IconButton(onClick = onClearNotification, modifier = Modifier.size(28.dp)) {
                    Icon(Icons.Default.Close, contentDescription = null, modifier = Modifier.size(16.dp))
                }
            }
        }
    }
}

@Composable
internal fun SwipeableTransactionRow(tx: Transaction, onClick: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit) {
    SwipeEditDeleteRow(onClick, onEdit, onDelete) { TransactionRowContent(tx) }
}

/**
 * A row that slides left to reveal edit and delete; a tap on an opened row only closes it.
 */
@Composable
internal fun SwipeEditDeleteRow(onClick: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit, content: @Composable () -> Unit) {
    val scope = rememberCoroutineScope()
    // offsetX is the content's horizontal shift in pixels: 0 means closed, and negative values
    // slide the content left to uncover the actions.
    val offsetX = remember { Animatable(0f) }
    // 144 dp equals the two 72 dp SwipeAction boxes, so a fully opened row uncovers both exactly.
    // At a density of 2 this is 288 px.
    val revealWidthPx = with(LocalDensity.current) { 144.dp.toPx() }
    Box(modifier = Modifier.fillMaxWidth()) {
        // The actions are drawn first, underneath the content box, and matchParentSize gives them
        // the content's size, so they show only where the content has slid away.
        Row(modifier = Modifier.matchParentSize(), horizontalArrangement = Arrangement.End) {
            SwipeAction(stringResource(R.string.action_edit), accentBlue) {
                // Each action launches the closing animation and calls its callback immediately,
                // without waiting for the row to finish closing.
                scope.launch { resetOffset(offsetX) }
                onEdit()
            }
            SwipeAction(stringResource(R.string.action_delete), negativeRed) {
                scope.launch { resetOffset(offsetX) }
                onDelete()
            }
        }
        // offset reads offsetX inside a lambda during layout, so a drag moves the row without
        // recomposing it. The opaque surface background hides the actions while the row is closed.
        // Each drag delta is applied through snapOffset with the reveal width, and onDragStopped
        // passes the fling velocity to settleOffset.
        Box(
            modifier = Modifier
                .offset { IntOffset(offsetX.value.roundToInt(), 0) }
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .draggable(
                    state = rememberDraggableState { delta -> scope.launch { snapOffset(offsetX, delta, revealWidthPx) } },
                    orientation = Orientation.Horizontal,
                    onDragStopped = { velocity -> settleOffset(offsetX, revealWidthPx, velocity) }
                )
                .clickable { if (offsetX.value < 0f) scope.launch { resetOffset(offsetX) } else onClick() }
        ) {
            content()
        }
    }
}

/** A 72 dp wide coloured action revealed behind a swiped row. */
@Composable
internal fun RowScope.SwipeAction(label: String, color: Color, onClick: () -> Unit) {
    // fillMaxHeight takes the height of the enclosing Row, which matchParentSize has set to the
    // content row's height, so each action is exactly as tall as the row.
    Box(
        modifier = Modifier.width(72.dp).fillMaxHeight().background(color).clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(label, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Note (or the type when there is none) over the date, and the amount in green for lend and red
 * for borrow; a transaction with children also shows what remains.
 */
@Composable
internal fun TransactionRowContent(tx: Transaction) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // A blank note, including one made only of spaces, falls back to the type label. Any
            // type other than LEND is labelled as borrow, and the amount colour below follows the
            // same split.
            Text(
                tx.note.ifBlank { stringResource(if (tx.type == TransactionType.LEND) R.string.tx_lend else R.string.tx_borrow) },
                fontSize = 16.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The date is formatted in the device locale's medium date style, with no time.
            Text(
                DateFormat.getDateInstance(DateFormat.MEDIUM).format(tx.date),
                fontSize = 13.sp,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(
                tx.formattedAmountWithCurrency(),
                color = if (tx.type == TransactionType.LEND) positiveGreen else negativeRed,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            // The remainder line appears only when the transaction has child transactions. It
            // shows the localized label followed by formattedRemainingWithCurrency.
            if (tx.children.isNotEmpty()) {
                Text(
                    "${stringResource(R.string.tx_remainder)} ${tx.formattedRemainingWithCurrency()}",
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                )
            }
        }
    }
}

@Composable
internal fun DeleteTransactionDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Tapping outside or pressing back calls onDismiss, the same as Cancel. Only the red Delete
    // button calls onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.delete_tx_title)) },
        text = { Text(stringResource(R.string.delete_tx_msg)) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.action_delete), color = negativeRed) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } }
    )
}

/** Lend and borrow buttons under the person's list. */
@Composable
private fun LendBorrowBar(onAdd: (TransactionType) -> Unit) {
    // navigationBarsPadding keeps both buttons above the system navigation bar, and weight 1 on
    // each gives them equal widths. Each button passes its type to onAdd, which the screen stores
    // to open the add sheet.
    Row(
        modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Button(
            onClick = { onAdd(TransactionType.LEND) },
            modifier = Modifier.weight(1f).height(50.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = positiveGreen, contentColor = Color.White)
        ) { Text(stringResource(R.string.tx_lend), fontSize = 16.sp, fontWeight = FontWeight.SemiBold) }
        Button(
            onClick = { onAdd(TransactionType.BORROW) },
            modifier = Modifier.weight(1f).height(50.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = negativeRed, contentColor = Color.White)
        ) { Text(stringResource(R.string.tx_borrow), fontSize = 16.sp, fontWeight = FontWeight.SemiBold) }
    }
}

/**
 * Reminder sheet: a day from the date picker and a time from the time label; Set hands the result
 * to [onSave].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun NotificationSchedulerSheet(initialDate: Date?, onDismiss: () -> Unit, onSave: (Date) -> Unit) {
    // The selection starts at initialDate, or at the current time when there is none, with seconds
    // and milliseconds zeroed so the reminder falls on a whole minute. remember has no key, so the
    // selection lasts for the sheet's lifetime and ignores later changes to initialDate.
    val selectedDate = remember {
        mutableStateOf(Calendar.getInstance().apply {
            if (initialDate != null) time = initialDate
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        })
    }
    // DatePicker holds days as UTC-midnight milliseconds, so the initial selection goes through
    // utcDayMillis before it seeds the picker.
    val dateState = rememberDatePickerState(initialSelectedDateMillis = utcDayMillis(notificationSchedulerSelectedDate(selectedDate).time))
    var showTimePicker by remember { mutableStateOf(false) }
    // A picked day replaces the day of the selection and keeps its time.
    LaunchedEffect(dateState.selectedDateMillis) {
        // The effect runs once at start with the initial day and again each time the picked day
        // changes. It stores a new Calendar so the state write is noticed. A null value, meaning
        // no day is picked, leaves the selection as it is.
        dateState.selectedDateMillis?.let { millis ->
            selectedDate.value = Calendar.getInstance().apply { time = withLocalDay(selectedDate.value.time, millis) }
        }
    }
    val dismissButton = remember(onDismiss) { NotificationSchedulerDismissButton(onDismiss) }
    // saveButton and timeLabel keep the selectedDate holder itself, so they see later picks
    // without being rebuilt. The save button is rebuilt only when onSave changes.
    val saveButton = remember(onSave) { NotificationSchedulerSaveButton(onSave, selectedDate) }
    val timeLabel = remember { NotificationSchedulerTimeLabel(selectedDate) }

    // The column scrolls, so the date picker and the time row stay reachable when the sheet is
    // shorter than its content.
    Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).navigationBarsPadding()) {
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
            Box(modifier = Modifier.align(Alignment.CenterStart)) { dismissButton() }
            Text(
                stringResource(R.string.reminder_set_notification),
                modifier = Modifier.align(Alignment.Center),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
            Box(modifier = Modifier.align(Alignment.CenterEnd)) { saveButton() }
        }
        DatePicker(state = dateState, showModeToggle = false)
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Icon(Icons.Default.Schedule, contentDescription = null, tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
            Surface(
                modifier = Modifier.clickable { showTimePicker = true },
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f)
            ) {
                timeLabel()
            }
        }
    }

    if (showTimePicker) {
        // The time state is created inside the if, so each opening starts fresh from the
        // selection's current hour and minute, shown on a 24-hour clock.
        val timeState = rememberTimePickerState(
            initialHour = selectedDate.value.get(Calendar.HOUR_OF_DAY),
            initialMinute = selectedDate.value.get(Calendar.MINUTE),
            is24Hour = true
        )
        // OK stores a clone with the new hour and minute, keeping the day and the zeroed seconds
        // and milliseconds. A new instance is needed because mutating the held Calendar would not
        // notify the state. Cancel or a tap outside leaves the selection unchanged.
        AlertDialog(
            onDismissRequest = { showTimePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    selectedDate.value = (selectedDate.value.clone() as Calendar).apply {
                        set(Calendar.HOUR_OF_DAY, timeState.hour)
                        set(Calendar.MINUTE, timeState.minute)
                    }
                    showTimePicker = false
                }) { Text(stringResource(R.string.action_ok)) }
            },
            dismissButton = { TextButton(onClick = { showTimePicker = false }) { Text(stringResource(R.string.action_cancel)) } },
            text = { TimePicker(state = timeState) }
        )
    }
}

/**
 * Edit-person sheet: name and currencies; currencies already used by transactions cannot be
 * removed.
 */
@Composable
private fun EditPersonSheet(
    person: Person,
    lockedCurrencies: List<String>,
    onDismiss: () -> Unit,
    onSave: (String, List<String>) -> Unit
) {
    // These holders have no remember key, so they are seeded from person once when the sheet
    // opens, and later changes to person do not reset the user's edits.
    val name = remember { mutableStateOf(person.name) }
    val currencies = remember { mutableStateOf(person.currencies) }
    val query = remember { mutableStateOf("") }
    // isValid is recomputed on each composition. Save is enabled only with a non-blank name and at
    // least one currency, so a name of only spaces keeps it disabled.
    val isValid = name.value.isNotBlank() && currencies.value.isNotEmpty()

    Column(modifier = Modifier.fillMaxWidth().navigationBarsPadding()) {
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
            Box(modifier = Modifier.align(Alignment.CenterStart)) { EditPersonDismissButton(onDismiss) }
            TextButton(
                onClick = { onSave(name.value.trim(), currencies.value) },
                enabled = isValid,
                modifier = Modifier.align(Alignment.CenterEnd).height(36.dp)
            ) { Text(stringResource(R.string.action_save), fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }
        }
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            item { NameFieldCard(name) { inner -> EditPersonNameField(name, inner) } }
            // The warning line is added only when at least one currency is locked.
            if (lockedCurrencies.isNotEmpty()) {
                item {
                    Text(
                        stringResource(R.string.currencies_locked_warning),
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                        fontSize = 13.sp,
                        color = AccentOrange
                    )
                }
            }
            // currencyItems adds the currency rows to this LazyColumn. It receives the query, the
            // editable currency list and the locked currencies, and nothing else in this function
            // writes currencies.
            currencyItems(query, currencies, lockedCurrencies)
        }
    }
}
