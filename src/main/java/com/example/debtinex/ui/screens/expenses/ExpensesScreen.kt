/*
 * Shows the expenses list for the current filter, with its total and one group per day, and opens
 * the add, edit, charts and custom-period sheets from local flags. ExpensesScreen collects the
 * view model's flows and sums the filtered expenses. It groups them by the midnight of their day,
 * sorted by ExpensesScreenSortByDateDescending, and passes everything to
 * ExpensesScreenLazyContent, which raises the sheet flags. The same code also holds the list
 * pieces used there: the period card with its filter pills, the day header, the expense row with a
 * delete confirmation, the custom period sheet, and the month grid used by the date pickers.
 */
package com.example.debtinex.ui.screens.expenses

import android.text.format.DateUtils
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.debtinex.R
import com.example.debtinex.data.model.Currency
import com.example.debtinex.data.model.Expense
import com.example.debtinex.ui.theme.accentBlue
import com.example.debtinex.ui.viewmodel.ExpenseFilter
import com.example.debtinex.ui.viewmodel.ExpensesViewModel
import java.math.BigDecimal
import java.text.DateFormat
import java.text.DateFormatSymbols
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The edit sheet is driven by a nullable expense rather than a Boolean. Setting it opens the sheet
 * for that expense, and clearing it closes the sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExpensesScreen(
    onNavigateToPremium: () -> Unit,
    viewModel: ExpensesViewModel = hiltViewModel()
) {
    // The filtered expenses drive the list and the total. The unfiltered ones go only to the
    // charts sheet.
    val filteredExpensesState = viewModel.filteredExpenses.collectAsState()
    val allExpensesState = viewModel.allExpenses.collectAsState()
    val filterState = viewModel.filter.collectAsState()
    val customStartState = viewModel.customStart.collectAsState()
    val customEndState = viewModel.customEnd.collectAsState()
    val defaultCurrencyState = viewModel.defaultCurrency.collectAsState()
    val showChartsState = remember { mutableStateOf(false) }
    val showAddExpenseState = remember { mutableStateOf(false) }
    val showDateRangeState = remember { mutableStateOf(false) }
    val expenseToEditState = remember { mutableStateOf<Expense?>(null) }

    // The effect is keyed on Unit, so seedCategories runs once each time the screen enters
    // composition.
    LaunchedEffect(Unit) { seedCategories(viewModel) }

    // On an empty list the fold returns ZERO. Example: expenses of 12.50 and 7.50 sum to 20.00.
    val totalAmount = filteredExpensesState.value.fold(BigDecimal.ZERO) { acc, e -> acc + e.amount }
    val currencySymbol = Currency.symbolFor(defaultCurrencyState.value)
    // One entry per day (keyed by its midnight), newest day first.
    val groupedExpenses = remember(filteredExpensesState.value) {
        // Because startOfDay maps every time of a day to the same Date, all expenses from one
        // calendar day land in one group, and within a group they keep the order of the source
        // list. The remember is keyed on the list, so grouping reruns only when a new list is
        // emitted.
        filteredExpensesState.value
            .groupBy { startOfDay(it.date) }
            .entries
            .sortedWith(ExpensesScreenSortByDateDescending())
    }

    // The list's first item pads itself below the status bar, so the scaffold adds no insets.
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0.dp),
        content = { padding ->
            ExpensesScreenLazyContent(
                filterState, customStartState, customEndState, totalAmount, currencySymbol, viewModel,
                filteredExpensesState, groupedExpenses, showChartsState, showAddExpenseState,
                showDateRangeState, expenseToEditState
            ).invoke(padding)
        }
    )

    // The add sheet opens at full height, and dismissing it only clears its flag.
    if (showAddExpenseState.value) {
        ModalBottomSheet(
            onDismissRequest = { showAddExpenseState.value = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            content = { ExpensesScreenAddExpenseSheet(viewModel, showAddExpenseState).invoke(this) }
        )
    }
    // let captures the non-null expense, so the sheet content always receives a concrete Expense.
    expenseToEditState.value?.let { expense ->
        ModalBottomSheet(
            onDismissRequest = { expenseToEditState.value = null },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            content = { ExpensesScreenEditExpenseSheet(expense, viewModel, expenseToEditState).invoke(this) }
        )
    }
    // The charts sheet gets every expense, not the filtered list, along with the premium
    // navigation callback.
    if (showChartsState.value) {
        ModalBottomSheet(
            onDismissRequest = { showChartsState.value = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            content = { ExpensesScreenChartsSheet(onNavigateToPremium, allExpensesState, defaultCurrencyState, showChartsState).invoke(this) }
        )
    }
    // The period sheet receives the current custom start and end states, so it opens at the range
    // last applied.
    if (showDateRangeState.value) {
        ModalBottomSheet(
            onDismissRequest = { showDateRangeState.value = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ) {
            ExpensesScreenFilterSheet(viewModel, customStartState, customEndState, showDateRangeState).invoke(this)
        }
    }
}

/** Midnight (device time zone) of the day the date falls on. */
internal fun startOfDay(date: Date): Date = Calendar.getInstance().apply {
    // The Calendar uses the default time zone. Example: 14:35:20.123 on some day becomes
    // 00:00:00.000 on that same day.
    time = date
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.time

// ── Shared list pieces (ExpensesScreenComposables) ─────────────────────────

/** Empty list: a card with the no-expenses title and hint. */
internal val EmptyExpensesItem: @Composable LazyItemScope.() -> Unit = {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        content = EmptyExpensesCardContent
    )
}

/** Gap after each day group. */
internal val DayGroupSpacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(8.dp))
}

/**
 * This is the content of the empty-list card. Its hint is centre-aligned so that wrapped lines
 * stay centred.
 */
internal val EmptyExpensesCardContent: @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.expenses_no_expenses_title), fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        Text(
            stringResource(R.string.expenses_no_expenses_hint),
            fontSize = 14.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
    }
}

/** Delete and Cancel labels of the delete-expense dialog. */
internal val DeleteExpenseConfirmLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.action_delete), color = MaterialTheme.colorScheme.error)
}

internal val DeleteExpenseCancelLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.action_cancel))
}

/** Title and message of the delete-expense dialog. */
internal val DeleteExpenseDialogTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.delete_expense_title))
}

internal val DeleteExpenseDialogMessage: @Composable () -> Unit = {
    Text(stringResource(R.string.delete_expense_msg))
}

// ── Period card ────────────────────────────────────────────────────────────

@Composable
internal fun PeriodCard(
    modifier: Modifier,
    filter: ExpenseFilter,
    customStart: Date,
    customEnd: Date,
    total: BigDecimal,
    currencySymbol: String,
    onFilterChange: (ExpenseFilter) -> Unit,
    onCustomRangeClick: () -> Unit
) {
    // The when is used as a value and has no else branch, so every ExpenseFilter case needs a
    // title here. CUSTOM inserts the formatted start and end dates.
    val dateFmt = remember { DateFormat.getDateInstance(DateFormat.MEDIUM) }
    val title = when (filter) {
        ExpenseFilter.TODAY -> stringResource(R.string.filter_title_today)
        ExpenseFilter.THIS_WEEK -> stringResource(R.string.filter_title_week)
        ExpenseFilter.THIS_MONTH -> stringResource(R.string.filter_title_month)
        ExpenseFilter.THIS_YEAR -> stringResource(R.string.filter_title_year)
        ExpenseFilter.ALL -> stringResource(R.string.filter_title_all)
        ExpenseFilter.CUSTOM -> stringResource(R.string.filter_title_custom, dateFmt.format(customStart), dateFmt.format(customEnd))
    }
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(0.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(title, fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // A fresh default-locale NumberFormat formats the total, and the symbol follows after
            // a space. Such a format keeps at most three fraction digits, so 12.3456 shows as
            // 12.346.
            Text(
                "${NumberFormat.getNumberInstance().format(total)} $currencySymbol",
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(12.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // The five preset pills call onFilterChange. The range pill only calls
                // onCustomRangeClick, so this card never passes CUSTOM itself.
                listOf(
                    ExpenseFilter.TODAY to R.string.filter_pill_1d,
                    ExpenseFilter.THIS_WEEK to R.string.filter_pill_1w,
                    ExpenseFilter.THIS_MONTH to R.string.filter_pill_1m,
                    ExpenseFilter.THIS_YEAR to R.string.filter_pill_1y,
                    ExpenseFilter.ALL to R.string.filter_pill_all
                ).forEach { (f, label) ->
                    FilterPill(stringResource(label), filter == f) { onFilterChange(f) }
                }
                FilterPill(stringResource(R.string.filter_pill_range), filter == ExpenseFilter.CUSTOM, onCustomRangeClick)
            }
        }
    }
}

@Composable
private fun FilterPill(label: String, selected: Boolean, onClick: () -> Unit) {
    // Clip comes before the background and the click, so both the blue fill and the ripple follow
    // the rounded shape.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) accentBlue else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp)
    ) {
        Text(
            label,
            color = if (selected) Color.White else MaterialTheme.colorScheme.onSurface,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

// ── Day header and expense row ─────────────────────────────────────────────

@Composable
internal fun DayHeader(date: Date, dayTotal: BigDecimal, currencySymbol: String) {
    // The relative day label takes the remaining width, so the day total sits against the trailing
    // edge.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            date.relativeLabel(),
            modifier = Modifier.weight(1f),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            "${NumberFormat.getNumberInstance().format(dayTotal)} $currencySymbol",
            fontSize = 13.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/** Tapping the row edits the expense; its options button asks before deleting it. */
@Composable
internal fun ExpenseRow(expense: Expense, onDelete: () -> Unit, onClick: () -> Unit) {
    // Each row owns its own dialog flag, so only the row whose options button was pressed shows a
    // confirmation.
    val showDeleteDialog = remember { mutableStateOf(false) }
    val format = remember { NumberFormat.getNumberInstance() }
    // Padding is applied before clip and clickable, so the 16dp margin is not tappable and the
    // ripple keeps the rounded corners.
    Row(modifier = Modifier.padding(horizontal = 16.dp).clip(RoundedCornerShape(14.dp)).clickable(onClick = onClick)) {
        ExpenseRowSurface(expense, format) { showDeleteDialog.value = true }.invoke(this)
    }
    if (showDeleteDialog.value) {
        // The confirm button gets onDelete and the dialog flag. The cancel button and an outside
        // tap only clear the flag.
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            confirmButton = { ExpenseRowDeleteConfirm(onDelete, showDeleteDialog).invoke() },
            dismissButton = { ExpenseRowCancel(showDeleteDialog).invoke() },
            title = ExpensesScreenComposables.deleteExpenseDialogTitle,
            text = ExpensesScreenComposables.deleteExpenseDialogMessage
        )
    }
}

@Composable
internal fun ExpensesCircleButton(icon: ImageVector, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // A fixed 44dp circle. Its icon and click handling come from ExpensesCircleButtonContent.
    Surface(
        modifier = modifier.size(44.dp),
        shape = CircleShape,
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 1.dp
    ) {
        ExpensesCircleButtonContent(onClick, icon).invoke()
    }
}

/** "Today", "Yesterday", "2 days ago" or the date, by calendar day. */
internal fun Date.relativeLabel(): String =
    DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString()

// ── Custom period sheet ────────────────────────────────────────────────────

enum class RangePicker { START, END }

@Composable
internal fun FilterPeriodSheet(
    currentStart: Date,
    currentEnd: Date,
    onApply: (Date, Date) -> Unit,
    onDismiss: () -> Unit
) {
    // The range is copied into two new Calendars that are remembered. Edits stay local until
    // Apply, and later changes to currentStart or currentEnd do not reset an open sheet.
    val startCal = remember { mutableStateOf(Calendar.getInstance().apply { time = currentStart }) }
    val endCal = remember { mutableStateOf(Calendar.getInstance().apply { time = currentEnd }) }
    val expanded = remember { mutableStateOf<RangePicker?>(null) }
    val dateFmt = remember { DateFormat.getDateInstance(DateFormat.MEDIUM) }

    Column(modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(bottom = 16.dp)) {
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 16.dp)) {
            Box(modifier = Modifier.align(Alignment.CenterStart)) { FilterPeriodSheetDismissButton(onDismiss).invoke() }
            Text(
                stringResource(R.string.filter_period_title),
                modifier = Modifier.align(Alignment.Center),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
            // Apply receives both Calendar states and onApply, so it reads the edited dates only
            // when pressed.
            Box(modifier = Modifier.align(Alignment.CenterEnd)) { FilterPeriodSheetApplyButton(onApply, startCal, endCal).invoke() }
        }
        Column(modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface)) {
            // Tapping a date opens its calendar, or closes it when it is already open.
            PickerRow(stringResource(R.string.filter_start_date), dateFmt.format(startCal.value.time)) {
                expanded.value = if (expanded.value == RangePicker.START) null else RangePicker.START
            }
            // Each date's calendar content receives both Calendars and the expanded state, not
            // just its own date.
            AnimatedVisibility(expanded.value == RangePicker.START) { StartDatePickerContent(startCal, endCal, expanded) }
            HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
            PickerRow(stringResource(R.string.filter_end_date), dateFmt.format(endCal.value.time)) {
                expanded.value = if (expanded.value == RangePicker.END) null else RangePicker.END
            }
            AnimatedVisibility(expanded.value == RangePicker.END) { EndDatePickerContent(startCal, endCal, expanded) }
        }
    }
}

/** A label on the left and a tappable value chip on the right. */
@Composable
internal fun PickerRow(label: String, value: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f), fontSize = 16.sp)
        PickerChip(value, onClick)
    }
}

@Composable
internal fun PickerChip(value: String, onClick: () -> Unit) {
    // Clipping before clickable keeps the ripple within the chip's rounded corners.
    Surface(
        modifier = Modifier.clip(RoundedCornerShape(10.dp)).clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f)
    ) {
        Text(value, modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), fontSize = 15.sp)
    }
}

/**
 * Month grid. Picking a day hands back a copy of selectedDate moved to that day, so its time of day
 * is kept.
 */
@Composable
internal fun ExpenseCalendarPicker(
    selectedDate: Calendar,
    onDateSelected: (Calendar) -> Unit
) {
    // The displayed month is a clone set to day 1, so paging months never changes selectedDate.
    // Because it is remembered, a later change to selectedDate does not move the grid.
    val month = remember { mutableStateOf((selectedDate.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }) }
    val monthFmt = remember { SimpleDateFormat("LLLL yyyy", Locale.getDefault()) }
    // The shortWeekdays array is indexed by Calendar constants, SUNDAY = 1 through SATURDAY = 7,
    // and index 0 is unused.
    val weekdays = remember { DateFormatSymbols.getInstance().shortWeekdays }
    val shown = month.value
    val firstDay = shown.firstDayOfWeek
    // Empty cells before day 1, so each column stays one weekday.
    val offset = (shown.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7
    val days = shown.getActualMaximum(Calendar.DAY_OF_MONTH)

    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                monthFmt.format(shown.time),
                modifier = Modifier.weight(1f).padding(start = 4.dp),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            // Calendar.add carries across years, so going back from January shows December of the
            // previous year. Next month works the same way.
            IconButton(
                onClick = { month.value = (shown.clone() as Calendar).apply { add(Calendar.MONTH, -1) } },
                content = PreviousMonthIcon
            )
            IconButton(
                onClick = { month.value = (shown.clone() as Calendar).apply { add(Calendar.MONTH, 1) } },
                content = NextMonthIcon
            )
        }
        Row {
            for (i in 0 until 7) {
                Text(
                    weekdays[(firstDay - 1 + i) % 7 + 1],
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f)
                )
            }
        }
        // The number of rows is the ceiling of (offset + days) / 7. Example: offset 6 and 31 days
        // give (6 + 31 + 6) / 7 = 6 rows.
        for (week in 0 until (offset + days + 6) / 7) {
            Row {
                for (i in 0 until 7) {
                    // Example: with offset 2, row 0 yields days −1, 0, 1 and so on. Cells outside
                    // 1..days stay empty Boxes that still take their weighted width.
                    val day = week * 7 + i - offset + 1
                    Box(modifier = Modifier.weight(1f).aspectRatio(1f), contentAlignment = Alignment.Center) {
                        if (day in 1..days) {
                            // A day is ticked only when the year, month and day all match, so the
                            // same day number in another month shown is not highlighted.
                            val isSelected = selectedDate.get(Calendar.YEAR) == shown.get(Calendar.YEAR) &&
                                selectedDate.get(Calendar.MONTH) == shown.get(Calendar.MONTH) &&
                                selectedDate.get(Calendar.DAY_OF_MONTH) == day
                            Box(
                                modifier = Modifier
                                    .size(36.dp)
                                    .clip(CircleShape)
                                    .background(if (isSelected) accentBlue else Color.Transparent)
                                    .clickable {
                                        // The clone leaves the caller's Calendar untouched.
                                        // set(year, month, day) moves only the date fields of the
                                        // copy.
                                        onDateSelected((selectedDate.clone() as Calendar).apply {
                                            set(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), day)
                                        })
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    "$day",
                                    color = if (isSelected) Color.White else MaterialTheme.colorScheme.onSurface,
                                    fontSize = 15.sp
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
