/*
 * Shows a form for entering a transaction's amount, currency, note, date and, optionally, its
 * lend/borrow type, then passes the values to onSave and closes through onDismiss. Each input
 * lives in remembered Compose state that is seeded once from the parameters. Validity is
 * recomputed on every recomposition from parseAmount and the optional maxAmount cap, and it
 * controls whether the save button is enabled and what colour it has. The date picker counts days
 * as UTC-midnight millis, so the two helpers at the end convert between that value and the local
 * day of the stored Date.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.debtinex.R
import com.example.debtinex.data.model.Currency
import com.example.debtinex.data.model.TransactionType
import com.example.debtinex.ui.components.formatAmountInput
import com.example.debtinex.ui.components.parseAmount
import com.example.debtinex.ui.theme.accentBlue
import com.example.debtinex.ui.theme.negativeRed
import com.example.debtinex.ui.theme.positiveGreen
import kotlinx.coroutines.delay
import java.math.BigDecimal
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.UUID

/**
 * onSave receives the amount, type, note, date and currency in that order, and onDismiss is always
 * called right after it. The currency picker appears only when more than one currency is available
 * and the currency is not locked. The type toggle appears only when showTypePicker is true.
 * contactId is used only to decide whether the screen counts as a payment.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddTransactionScreen(
    type: TransactionType,
    personCurrencies: List<String>,
    initialCurrency: String? = null,
    currencyLocked: Boolean = false,
    maxAmount: BigDecimal? = null,
    contactId: UUID? = null,
    initialAmount: String = "",
    initialNote: String = "",
    initialDate: Date = Date(),
    showTypePicker: Boolean = false,
    title: String? = null,
    onSave: (BigDecimal, TransactionType, String, Date, String) -> Unit,
    onDismiss: () -> Unit
) {
    // remember has no keys, so the initial values are read only on first composition, and later
    // changes to initialAmount, initialNote and the rest are ignored while the screen stays
    // composed.
    var amountText by remember { mutableStateOf(initialAmount) }
    var noteText by remember { mutableStateOf(initialNote) }
    var selectedDate by remember { mutableStateOf(initialDate) }
    // The currency is chosen from initialCurrency, then the first of personCurrencies, and falls
    // back to "UZS" only when both are missing or empty.
    var selectedCurrency by remember { mutableStateOf(initialCurrency ?: personCurrencies.firstOrNull() ?: "UZS") }
    // Only the type toggle writes this value, so without showTypePicker the saved type is always
    // the type parameter.
    var selectedType by remember { mutableStateOf(type) }
    var showDatePicker by remember { mutableStateOf(false) }
    var showCurrencyMenu by remember { mutableStateOf(false) }
    // This requester is attached to the amount field and is used by the launch effect below to
    // focus it.
    val requester = remember { FocusRequester() }

    // The amount is re-parsed from the formatted text on every recomposition, so the save button
    // and the value sent to onSave always match the field.
    val amount = parseAmount(amountText)
    // With maxAmount 500, an amount of 500 is valid but 500.01 is not. Zero or negative amounts
    // are never valid, and a null cap checks only that the amount is positive.
    val isValid = amount > BigDecimal.ZERO && (maxAmount == null || amount <= maxAmount)
    // Payment mode needs both a cap and a contact. It only affects the button colour.
    val isPayment = maxAmount != null && contactId != null
    // An invalid form gets the faded colour. Edit or payment mode gets accentBlue. Otherwise LEND
    // gets green and any other type gets red.
    val buttonColor = if (!isValid) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f) else if (showTypePicker || isPayment) accentBlue else (if (selectedType == TransactionType.LEND) positiveGreen else negativeRed)
    val lendLabel = stringResource(R.string.tx_lend)
    val borrowLabel = stringResource(R.string.tx_borrow)
    val editTitle = stringResource(R.string.tx_edit_title)
    // An explicit title wins. Otherwise edit mode shows the edit title, and the lend or borrow
    // label follows selectedType.
    val dynamicTitle = title ?: if (showTypePicker) editTitle else (if (selectedType == TransactionType.LEND) lendLabel else borrowLabel)

    // With one currency or a locked currency, a plain label is shown instead of the dropdown and
    // the chips.
    val showCurrencyRow = personCurrencies.size > 1 && !currencyLocked

    // Keyed on Unit, so it runs once per entry into composition. It waits 200 ms, and runCatching
    // swallows any exception requestFocus throws, such as when the field is not attached yet.
    LaunchedEffect(Unit) {
        delay(200)
        runCatching { requester.requestFocus() }
    }

    Column(
        modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.background).navigationBarsPadding()
    ) {
        // The cancel button is aligned to the start and the title is centred within the same Box.
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(top = 20.dp, bottom = 16.dp)) {
            Surface(
                modifier = Modifier.align(Alignment.CenterStart),
                shape = RoundedCornerShape(20.dp),
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 1.dp
            ) {
                TextButton(onClick = onDismiss, modifier = Modifier.height(34.dp)) { Text(stringResource(R.string.action_cancel), color = accentBlue, fontSize = 15.sp) }
            }
            Text(dynamicTitle, modifier = Modifier.align(Alignment.Center), fontSize = 17.sp, fontWeight = FontWeight.Bold)
        }

        Column(modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface)) {
            // ── Amount + Currency combined ──────────────────────────────────────
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                if (showCurrencyRow) {
                    Box {
                        // Tapping the code opens the dropdown. The dropdown and the chips below
                        // both write selectedCurrency, so they always show the same choice.
                        Row(
                            modifier = Modifier.clickable { showCurrencyMenu = true },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(selectedCurrency, color = accentBlue, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                            Icon(Icons.Default.ArrowDropDown, null, modifier = Modifier.size(20.dp), tint = accentBlue)
                        }
                        DropdownMenu(expanded = showCurrencyMenu, onDismissRequest = { showCurrencyMenu = false }) {
                            personCurrencies.forEach { cur ->
                                DropdownMenuItem(
                                    text = { CurrencyMenuLabel(cur) },
                                    onClick = { selectedCurrency = cur; showCurrencyMenu = false }
                                )
                            }
                        }
                    }
                } else {
                    // A locked currency is drawn faded to show it can't be changed. A lone
                    // unlocked currency keeps the accent colour.
                    Text(
                        selectedCurrency,
                        color = if (currencyLocked) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f) else accentBlue,
                        fontSize = 17.sp, fontWeight = FontWeight.SemiBold
                    )
                }
                Spacer(modifier = Modifier.width(10.dp))
                // Each edit passes through formatAmountInput before it is stored, so amountText
                // holds the formatted form and parseAmount reads it back. The focus requester is
                // attached here.
                BasicTextField(
                    value = amountText, onValueChange = { amountText = formatAmountInput(it) },
                    modifier = Modifier.weight(1f).focusRequester(requester),
                    textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurface, fontSize = 24.sp, fontWeight = FontWeight.Bold),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    cursorBrush = SolidColor(accentBlue), singleLine = true,
                    decorationBox = { inner ->
                        if (amountText.isEmpty()) Text(stringResource(R.string.field_amount), fontSize = 24.sp, fontWeight = FontWeight.Normal, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f))
                        inner()
                    }
                )
            }

            // ── Currency chips (only when unlocked) ─────────────────────────────
            if (showCurrencyRow) {
                HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // One chip per currency. The selected chip is filled with the accent colour
                    // and the others are outlined.
                    personCurrencies.forEach { cur ->
                        val isSelected = cur == selectedCurrency
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(14.dp))
                                .then(if (isSelected) Modifier.background(accentBlue) else Modifier.border(1.dp, MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f), RoundedCornerShape(14.dp)))
                                .clickable { selectedCurrency = cur }
                                .padding(horizontal = 16.dp, vertical = 6.dp)
                        ) {
                            Text(cur, color = if (isSelected) Color.White else MaterialTheme.colorScheme.onSurface, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }

            // ── Max hint ─────────────────────────────────────────────────────────
            if (maxAmount != null) {
                HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
                // toPlainString avoids scientific notation, so a cap of 1E+3 shows as 1000. The
                // symbol follows the currently selected currency.
                Text(
                    text = "Max: ${maxAmount.toPlainString()} ${Currency.symbolFor(selectedCurrency)}",
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f),
                    fontSize = 12.sp
                )
            }

            // ── Note ─────────────────────────────────────────────────────────────
            HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
            // The note is stored exactly as typed, with no trimming, and is passed to onSave as an
            // empty string when left blank.
            BasicTextField(
                value = noteText, onValueChange = { noteText = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 16.dp),
                textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp),
                cursorBrush = SolidColor(accentBlue), singleLine = true,
                decorationBox = { inner ->
                    if (noteText.isEmpty()) Text(stringResource(R.string.field_note_optional), fontSize = 16.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f))
                    inner()
                }
            )

            // ── Date ─────────────────────────────────────────────────────────────
            HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(stringResource(R.string.field_date), fontSize = 16.sp, color = MaterialTheme.colorScheme.onSurface)
                // Tapping the date only sets the flag, and the dialog is composed at the end of
                // the function.
                Surface(
                    modifier = Modifier.clickable { showDatePicker = true },
                    shape = RoundedCornerShape(10.dp),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f)
                ) {
                    DateLabel(date = selectedDate)
                }
            }

            // ── Type picker (edit mode only) ─────────────────────────────────────
            if (showTypePicker) {
                HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(stringResource(R.string.field_type), fontSize = 16.sp, color = MaterialTheme.colorScheme.onSurface)
                    Box(modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)).padding(3.dp)) {
                        Row {
                            // BORROW is listed before LEND. Tapping a segment sets selectedType,
                            // which changes the saved type while the button stays blue in this
                            // mode.
                            listOf(TransactionType.BORROW to borrowLabel, TransactionType.LEND to lendLabel).forEach { (t, label) ->
                                val sel = selectedType == t
                                Box(
                                    modifier = Modifier.clip(RoundedCornerShape(8.dp))
                                        .background(if (sel) MaterialTheme.colorScheme.surface else Color.Transparent)
                                        .clickable { selectedType = t }
                                        .padding(horizontal = 14.dp, vertical = 6.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(label, fontSize = 14.sp, fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Normal, color = MaterialTheme.colorScheme.onSurface)
                                }
                            }
                        }
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(24.dp))
        // The button is disabled unless isValid holds, so onSave never gets a non-positive amount
        // or one above the cap. onDismiss runs after onSave in the same click.
        Button(
            onClick = { onSave(amount, selectedType, noteText, selectedDate, selectedCurrency); onDismiss() },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).height(54.dp),
            enabled = isValid, shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = buttonColor, contentColor = Color.White, disabledContainerColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f), disabledContentColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f))
        ) { Text(stringResource(R.string.action_save), fontSize = 17.sp, fontWeight = FontWeight.SemiBold) }
        Spacer(modifier = Modifier.height(8.dp))
    }

    // The picker state is remembered inside this branch, so it is dropped on close and re-seeded
    // from the current selectedDate each time the dialog opens.
    if (showDatePicker) {
        // The picker state expects the UTC midnight of the shown day, so the local day is converted.
        val dateState = rememberDatePickerState(initialSelectedDateMillis = utcDayMillis(selectedDate))
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = { TextButton(onClick = { dateState.selectedDateMillis?.let { selectedDate = withLocalDay(selectedDate, it) }; showDatePicker = false }) { Text(stringResource(R.string.action_ok)) } },
            dismissButton = { TextButton(onClick = { showDatePicker = false }) { Text(stringResource(R.string.action_cancel)) } }
        ) { DatePicker(state = dateState) }
    }
}

/**
 * Dropdown entry for one currency: its code followed by its symbol.
 */
@Composable
private fun CurrencyMenuLabel(code: String) {
    // Two spaces separate the code from its symbol.
    Text("$code  ${Currency.symbolFor(code)}", fontSize = 15.sp)
}

/**
 * The selected date in the device's medium date format.
 */
@Composable
private fun DateLabel(date: Date) {
    // The format uses the device's default locale and time zone and is rebuilt on each
    // recomposition.
    Text(
        DateFormat.getDateInstance(DateFormat.MEDIUM).format(date),
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 15.sp
    )
}

/** UTC midnight of the local calendar day of [date], as the date picker counts days. */
internal fun utcDayMillis(date: Date): Long {
    // The day is read in the device's default time zone.
    val local = Calendar.getInstance().apply { time = date }
    return Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        // clear() zeroes the hour, minute, second and millisecond, so the result is exactly
        // midnight. In a UTC+5 zone, 01:00 local on day D is still the previous day in UTC, yet
        // this returns UTC midnight of D.
        clear()
        set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH))
    }.timeInMillis
}

/** [date] moved to the day the picker chose (given as UTC midnight), keeping its local time of day. */
internal fun withLocalDay(date: Date, utcMillis: Long): Date {
    // Reading the fields in UTC recovers the picked day exactly. Reading them in a zone west of
    // UTC would give the day before.
    val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = utcMillis }
    return Calendar.getInstance().apply {
        time = date
        set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH))
    }.time
}
