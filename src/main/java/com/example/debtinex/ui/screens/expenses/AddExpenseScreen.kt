/*
 * Builds the add-expense screen, the expense form it shares with the edit screen, and the
 * category, template and new-category sheet bodies opened from that form. AddExpenseScreen creates
 * the form's MutableState holders and hands them to ExpenseForm, to the save button and to the
 * template sheets. Each of them reads and writes the same values in place, so a change from any
 * sheet shows in the form without callbacks. ExpenseForm lays out the header, amount, category
 * row, note, and a date and time row whose calendar or time input expands below it. When the
 * new-category sheet saves, the form remembers the new name until the category list delivers it,
 * and then it is selected.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimeInput
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.debtinex.R
import com.example.debtinex.data.model.ExpenseCategory
import com.example.debtinex.data.model.ExpenseTemplate
import com.example.debtinex.ui.components.CategoryIcon
import com.example.debtinex.ui.components.formatAmountInput
import com.example.debtinex.ui.components.parseAmount
import com.example.debtinex.ui.theme.accentBlue
import com.example.debtinex.ui.viewmodel.ExpensesViewModel
import com.example.debtinex.ui.viewmodel.TemplatesViewModel
import java.math.BigDecimal
import java.text.DateFormat
import java.text.NumberFormat
import java.util.Calendar

/** Which picker of the date row is open; null when both are collapsed. */
enum class ExpandedPicker { DATE, TIME }

/**
 * Every field starts empty, with no category and the current date and time. Save is driven by
 * isValid, which is true only when the parsed amount is above zero, so a zero or negative amount
 * counts as invalid.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddExpenseScreen(
    viewModel: ExpensesViewModel,
    onDismiss: () -> Unit,
    templatesViewModel: TemplatesViewModel = hiltViewModel()
) {
    // Each form value lives in a remembered MutableState that is passed down whole. ExpenseForm,
    // the save button and the template sheets therefore share one copy, and it resets only when
    // this composable leaves composition.
    val amountText = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    // Calendar.getInstance() holds the current instant in the default time zone, and the date and
    // time chips in the form display this Calendar.
    val selectedCal = remember { mutableStateOf(Calendar.getInstance()) }
    val selectedCategory = remember { mutableStateOf<ExpenseCategory?>(null) }
    val showCategoryPicker = remember { mutableStateOf(false) }
    val showTemplatePicker = remember { mutableStateOf(false) }
    val showCreateTemplate = remember { mutableStateOf(false) }
    // The category and template lists collected here feed the two template sheets. ExpenseForm
    // collects categories again for its own picker.
    val categories = viewModel.categories.collectAsState()
    val templates = templatesViewModel.templates.collectAsState()
    val defaultCurrency = viewModel.defaultCurrency.collectAsState()
    // The requester is attached to the amount field through amountModifier, and the effect below
    // asks for focus.
    val focusRequester = remember { FocusRequester() }
    // The amount is re-parsed from the text on every recomposition, so isValid follows each
    // keystroke.
    val amount = parseAmount(amountText.value)
    val isValid = amount > BigDecimal.ZERO

    // The effect is keyed on Unit, so focus is requested through requestFocusAfterDelay only once,
    // when the screen enters composition.
    LaunchedEffect(Unit) { requestFocusAfterDelay(focusRequester) }

    // The add screen fills three slots of the shared form: AddExpenseButton as save,
    // CategorySelector as the category row, and TemplateButton above the amount. The edit screen
    // leaves the template slot empty.
    ExpenseForm(
        title = stringResource(R.string.add_expense_title),
        viewModel = viewModel,
        amountText = amountText,
        note = note,
        selectedCal = selectedCal,
        selectedCategory = selectedCategory,
        showCategoryPicker = showCategoryPicker,
        onDismiss = onDismiss,
        saveButton = { AddExpenseButton(viewModel, amount, defaultCurrency, onDismiss, isValid, selectedCal, note, selectedCategory) },
        categoryRow = { CategorySelector(selectedCategory.value, showCategoryPicker) },
        amountModifier = Modifier.focusRequester(focusRequester),
        templateButton = { TemplateButton(showTemplatePicker) }
    )

    // TemplateButton raises this flag. The sheet body receives the amount, note and category
    // states and both sheet flags, and its returned content lambda is invoked with the sheet's
    // ColumnScope.
    if (showTemplatePicker.value) {
        ModalBottomSheet(onDismissRequest = { showTemplatePicker.value = false }) {
            TemplatePickerSheet(categories, templates, amountText, note, selectedCategory, showTemplatePicker, showCreateTemplate)(this)
        }
    }
    // Skipping the partially expanded state opens the creation sheet at full height. Dismissing it
    // clears only its own flag.
    if (showCreateTemplate.value) {
        ModalBottomSheet(
            onDismissRequest = { showCreateTemplate.value = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ) {
            // Template creation gets the templates view model, the expenses view model and the
            // category list.
            CreateTemplateSheet(templatesViewModel, viewModel, categories, showCreateTemplate)(this)
        }
    }
}

/**
 * The expense form shared by the add and edit screens: header with cancel, title and save, then
 * amount, category, note, date and time, and the category picker and new-category sheets.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExpenseForm(
    title: String,
    viewModel: ExpensesViewModel,
    amountText: MutableState<String>,
    note: MutableState<String>,
    selectedCal: MutableState<Calendar>,
    selectedCategory: MutableState<ExpenseCategory?>,
    showCategoryPicker: MutableState<Boolean>,
    onDismiss: () -> Unit,
    saveButton: @Composable () -> Unit,
    categoryRow: @Composable () -> Unit,
    amountModifier: Modifier = Modifier,
    templateButton: @Composable () -> Unit = {}
) {
    // The form collects the categories itself rather than taking them from the caller, so the edit
    // screen, which passes no list, still sees newly added categories.
    val categories = viewModel.categories.collectAsState()
    val showNewCategorySheet = remember { mutableStateOf(false) }
    // This holds the name just saved in the new-category sheet until that category appears in the
    // list. Null means nothing is pending.
    val pendingNewCategoryName = remember { mutableStateOf<String?>(null) }
    // A single nullable value covers both pickers, so opening one closes the other, and at most
    // one is ever expanded.
    val expandedPicker = remember { mutableStateOf<ExpandedPicker?>(null) }
    // The formatters are remembered, so each is built once per form. They use the default locale
    // in force when the form first composes.
    val dateFmt = remember { DateFormat.getDateInstance(DateFormat.MEDIUM) }
    val timeFmt = remember { DateFormat.getTimeInstance(DateFormat.SHORT) }
    // Every divider in the form uses onSurface at 8% alpha, computed once per recomposition.
    val divider = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)

    // A category made in the new-category sheet is selected once it shows up in the list.
    LaunchedEffect(categories.value) {
        // This runs each time the category list changes. selectPendingCategory receives the
        // pending name, the list, the selection and the picker flag.
        selectPendingCategory(pendingNewCategoryName, categories, selectedCategory, showCategoryPicker)
    }

    // Vertical scrolling lets the form grow past the sheet height when the calendar or time input
    // is expanded.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
    ) {
        // Cancel, title and save share one Box and are aligned start, centre and end, so the title
        // stays centred whatever the button widths.
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 12.dp)) {
            Surface(
                modifier = Modifier.align(Alignment.CenterStart),
                shape = RoundedCornerShape(20.dp),
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 1.dp
            ) { DismissButton(onDismiss) }
            Text(title, modifier = Modifier.align(Alignment.Center), fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Surface(
                modifier = Modifier.align(Alignment.CenterEnd),
                shape = RoundedCornerShape(20.dp),
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 1.dp
            ) { saveButton() }
        }
        // The template slot defaults to an empty lambda, so on the edit screen this Box draws
        // nothing.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { templateButton() }

        Column(modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface)) {
            // Every edit goes through formatAmountInput before it is stored, so amountText always
            // holds the formatted text that parseAmount reads back.
            BasicTextField(
                value = amountText.value,
                onValueChange = { amountText.value = formatAmountInput(it) },
                modifier = amountModifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 20.dp),
                textStyle = TextStyle(
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 42.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                ),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                cursorBrush = SolidColor(accentBlue),
                singleLine = true,
                decorationBox = { inner -> AmountRow(amountText.value, inner) }
            )
            HorizontalDivider(thickness = 0.5.dp, color = divider)
            categoryRow()
            HorizontalDivider(thickness = 0.5.dp, color = divider)
            // The note is stored exactly as typed, with no trimming. Its hint shows only while the
            // text is empty.
            BasicTextField(
                value = note.value,
                onValueChange = { note.value = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 16.dp),
                textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp),
                cursorBrush = SolidColor(accentBlue),
                singleLine = true,
                decorationBox = { inner ->
                    if (note.value.isEmpty()) {
                        Text(
                            stringResource(R.string.field_note_optional),
                            fontSize = 16.sp,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f)
                        )
                    }
                    inner()
                }
            )
            HorizontalDivider(thickness = 0.5.dp, color = divider)
            // Tapping the date or the time opens its picker, or closes it when it is already open.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(stringResource(R.string.field_date), modifier = Modifier.weight(1f), fontSize = 16.sp)
                // Tapping DATE while DATE is open collapses it. Tapping it while TIME is open
                // switches straight to DATE.
                PickerChip(dateFmt.format(selectedCal.value.time)) {
                    expandedPicker.value = if (expandedPicker.value == ExpandedPicker.DATE) null else ExpandedPicker.DATE
                }
                Spacer(Modifier.width(8.dp))
                // Both chips format the same selectedCal value, so the date and the time always
                // describe one instant.
                PickerChip(timeFmt.format(selectedCal.value.time)) {
                    expandedPicker.value = if (expandedPicker.value == ExpandedPicker.TIME) null else ExpandedPicker.TIME
                }
            }
            // The calendar content also receives expandedPicker, while the time content gets only
            // the Calendar.
            AnimatedVisibility(expandedPicker.value == ExpandedPicker.DATE) { CalendarPickerContent(selectedCal, expandedPicker) }
            AnimatedVisibility(expandedPicker.value == ExpandedPicker.TIME) { TimePickerContent(selectedCal) }
        }
        Spacer(Modifier.height(24.dp))
    }

    // Dismissing the category sheet clears only its flag. The current selection is kept.
    if (showCategoryPicker.value) {
        ModalBottomSheet(onDismissRequest = { showCategoryPicker.value = false }) {
            CategoryPickerSheet(categories, selectedCategory, showCategoryPicker, showNewCategorySheet)(this)
        }
    }
    if (showNewCategorySheet.value) {
        ModalBottomSheet(
            onDismissRequest = { showNewCategorySheet.value = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ) {
            // Saving adds the category through the view model, records its name as pending, and
            // only then closes the sheet. The LaunchedEffect keyed on categories can then select
            // it once the list includes it.
            NewCategorySheet(
                onSave = { name, icon, colorHex ->
                    viewModel.addCategory(name, icon, colorHex)
                    pendingNewCategoryName.value = name
                    showNewCategorySheet.value = false
                },
                onDismiss = { showNewCategorySheet.value = false }
            )
        }
    }
}

/** Hour and minute input; every change is handed to onChange. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun WheelTimePicker(
    hour: Int,
    minute: Int,
    onChange: (Int, Int) -> Unit
) {
    // The time state takes hour and minute only when it is first created. Later changes to these
    // parameters do not reset what the input shows.
    val state = rememberTimePickerState(initialHour = hour, initialMinute = minute)
    // The effect runs whenever the state's hour or minute changes. It reports only values that
    // differ from the parameters. Example: opened at 9:30, on the first run state and parameters
    // match and nothing is sent. When the user types 10, the values 10 and 30 differ from 9 and
    // 30, so onChange(10, 30) is called.
    LaunchedEffect(state.hour, state.minute) {
        if (state.hour != hour || state.minute != minute) onChange(state.hour, state.minute)
    }
    Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        TimeInput(state = state)
    }
}

/** Sheet body listing the categories; the selected one is ticked, the last row adds a new one. */
@Composable
internal fun CategoryPickerContent(
    categories: List<ExpenseCategory>,
    selected: ExpenseCategory?,
    onSelect: (ExpenseCategory) -> Unit,
    onDismiss: () -> Unit,
    onAddNew: () -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth().navigationBarsPadding()) {
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 8.dp)) {
            Box(modifier = Modifier.align(Alignment.CenterStart)) { CategoryPickerDismissButton(onDismiss)() }
            Text(
                stringResource(R.string.category_picker_title),
                modifier = Modifier.align(Alignment.Center),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
        }
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            // Rows are keyed by category id, so each row keeps its identity when the list changes.
            // LazyColumn rejects duplicate keys, so ids must be unique.
            items(categories, key = { it.id }) { category ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = CategoryPickerSelectAction(onSelect, category))
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CategoryIcon(category.icon, category.colorHex, 32.dp, true)
                    Spacer(Modifier.width(12.dp))
                    Text(category.name, modifier = Modifier.weight(1f), fontSize = 16.sp)
                    // The tick compares ids, not objects, so a selected category held as a
                    // separate copy still matches its row.
                    if (category.id == selected?.id) {
                        Icon(Icons.Default.Check, null, modifier = Modifier.size(20.dp), tint = accentBlue)
                    }
                }
            }
            // The add row is always the last item, and it is the only row when there are no
            // categories.
            item {
                AddRow(stringResource(R.string.category_new), onAddNew)
            }
        }
    }
}

/** Sheet body listing the templates; the last row creates a new one. */
@Composable
internal fun TemplatePickerContent(
    templates: List<ExpenseTemplate>,
    categories: List<ExpenseCategory>,
    onSelect: (ExpenseTemplate) -> Unit,
    onDismiss: () -> Unit,
    onCreateNew: () -> Unit
) {
    // The default-locale number format is remembered once for the sheet and used for every
    // template amount.
    val amountFmt = remember { NumberFormat.getNumberInstance() }
    Column(modifier = Modifier.fillMaxWidth().navigationBarsPadding()) {
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 8.dp)) {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.align(Alignment.CenterStart).height(34.dp),
                content = PickerSheetCancelLabel
            )
            Text(
                stringResource(R.string.templates_use_template),
                modifier = Modifier.align(Alignment.Center),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
        }
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            items(templates, key = { it.id }) { template ->
                val category = categories.find { it.id == template.categoryId }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(template) }
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (category != null) {
                        CategoryIcon(category.icon, category.colorHex, 32.dp, true)
                        Spacer(Modifier.width(12.dp))
                    }
                    Text(template.name, modifier = Modifier.weight(1f), fontSize = 16.sp)
                    // A template's amount may be null, and in that case no amount text is drawn on
                    // the row.
                    template.amount?.let {
                        Text(amountFmt.format(it), fontSize = 15.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
                    }
                }
            }
            item {
                AddRow(stringResource(R.string.templates_create), onCreateNew)
            }
        }
    }
}

/**
 * This trailing row is shared by the category and template sheets. Because clickable comes before
 * padding, the padded margin is tappable too.
 */
@Composable
private fun AddRow(label: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Add, null, modifier = Modifier.size(22.dp), tint = accentBlue)
        Spacer(Modifier.width(12.dp))
        Text(label, color = accentBlue, fontSize = 16.sp)
    }
}

/** Name, icon and colour of a new category; onSave gets the trimmed name. */
@Composable
internal fun NewCategorySheet(
    onSave: (name: String, icon: String, colorHex: String) -> Unit,
    onDismiss: () -> Unit
) {
    val name = remember { mutableStateOf("") }
    // The icon and colour start at the first entries of the available lists, so those lists must
    // not be empty, since first() throws on an empty list.
    val icon = remember { mutableStateOf(ExpenseCategory.availableIcons.first()) }
    val colorHex = remember { mutableStateOf(ExpenseCategory.availableColors.first()) }
    // A blank or whitespace-only name disables Save. The trim at save time means a name typed with
    // spaces around it, such as " Food ", is saved as "Food".
    val isValid = name.value.isNotBlank()

    Column(modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(bottom = 16.dp)) {
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 12.dp)) {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.align(Alignment.CenterStart).height(34.dp),
                content = NewCategoryCancelLabel
            )
            Text(
                stringResource(R.string.category_new_title),
                modifier = Modifier.align(Alignment.Center),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
            // Save passes the trimmed name with the current icon and colour. It does not close the
            // sheet itself, which is left to the caller.
            TextButton(
                onClick = { onSave(name.value.trim(), icon.value, colorHex.value) },
                modifier = Modifier.align(Alignment.CenterEnd).height(34.dp),
                enabled = isValid,
                content = { SaveButtonLabel(isValid) }
            )
        }
        BasicTextField(
            value = name.value,
            onValueChange = { name.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(horizontal = 16.dp, vertical = 16.dp),
            textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp),
            cursorBrush = SolidColor(accentBlue),
            singleLine = true,
            decorationBox = { inner ->
                if (name.value.isEmpty()) {
                    Text(
                        stringResource(R.string.category_name_hint),
                        fontSize = 16.sp,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f)
                    )
                }
                inner()
            }
        )
        Spacer(Modifier.height(12.dp))
        // The chosen icon and colour are drawn filled; the others are tinted tiles.
        LazyRow(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
            // Each icon is previewed in the currently chosen colour, so changing the colour
            // recolours this row.
            items(ExpenseCategory.availableIcons) { option ->
                Box(modifier = Modifier.padding(4.dp).clickable { icon.value = option }) {
                    CategoryIcon(option, colorHex.value, 40.dp, option == icon.value)
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        LazyRow(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
            // Each colour is previewed with the currently chosen icon, so the two rows always show
            // a combined preview.
            items(ExpenseCategory.availableColors) { option ->
                Box(modifier = Modifier.padding(4.dp).clickable { colorHex.value = option }) {
                    CategoryIcon(icon.value, option, 40.dp, option == colorHex.value)
                }
            }
        }
    }
}
