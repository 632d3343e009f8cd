/*
 * Renders a CSV import whose step, chosen type, parsed file, column mappings and results all come
 * from ImportViewModel's state flow. The screen draws the current step and forwards user actions.
 * In CHOOSE the user picks expenses or debts and a document, whose URI goes to loadCsvFile. In
 * MAP_COLUMNS each target field is tied to a header, and the import button stays disabled until
 * every required field has a column. IMPORTING shows a spinner, and DONE shows the count, up to
 * SHOWN_ERRORS row errors and a remainder line. The dropdowns use a shifted index where 0 means
 * unmapped, and the screen converts it to and from the view model's nullable column indices.
 */
package com.example.debtinex.ui.screens.settings

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.debtinex.R
import com.example.debtinex.ui.viewmodel.ImportStep
import com.example.debtinex.ui.viewmodel.ImportType
import com.example.debtinex.ui.viewmodel.ImportViewModel
import com.example.debtinex.util.DebtField
import com.example.debtinex.util.ExpenseField

/** Errors listed on the result page before the rest are summed up as "more". */
private const val SHOWN_ERRORS = 10

/**
 * CSV import: choose the kind and the file, map the columns, import, then show the result.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImportScreen(
    onBack: () -> Unit,
    viewModel: ImportViewModel = hiltViewModel(),
) {
    // Captured during composition because loadCsvFile needs a Context to read the chosen URI, and
    // the launcher callback runs outside composition.
    val context = LocalContext.current
    val state by viewModel.state.collectAsState()
    // OpenDocument yields null when the picker is cancelled, and in that case nothing is loaded
    // and the step stays the same.
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) viewModel.loadCsvFile(context, uri)
    }
    // Inside the flow, back steps through it the same way as the top bar button.
    BackHandler(enabled = state.step != ImportStep.CHOOSE) { viewModel.goBack() }

    // The top bar arrow leaves the screen only from CHOOSE; from any later step it calls goBack,
    // matching the system back handler above.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.import_title), fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    NavigateBackSurfaceLambda { if (state.step == ImportStep.CHOOSE) onBack() else viewModel.goBack() }()
                }
            )
        }
    ) { paddingValues ->
        when (state.step) {
            ImportStep.CHOOSE -> Column(
                modifier = Modifier.fillMaxSize().padding(paddingValues).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(stringResource(R.string.import_choose_prompt), fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                ImportTypeCard(
                    title = stringResource(R.string.import_type_expenses),
                    subtitle = stringResource(R.string.import_expenses_subtitle),
                    selected = state.importType == ImportType.EXPENSES,
                    onClick = { viewModel.selectImportType(ImportType.EXPENSES) }
                )
                ImportTypeCard(
                    title = stringResource(R.string.import_type_debts),
                    subtitle = stringResource(R.string.import_debts_subtitle),
                    selected = state.importType == ImportType.DEBTS,
                    onClick = { viewModel.selectImportType(ImportType.DEBTS) }
                )
                Text(
                    stringResource(R.string.import_csv_hint),
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                )
                state.fileError?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, fontSize = 14.sp)
                }
                // Several MIME types are offered because CSV files are often labelled as generic
                // text or as a spreadsheet type instead of a CSV type.
                Button(
                    onClick = { pickFile.launch(arrayOf("text/*", "application/csv", "application/vnd.ms-excel")) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(stringResource(R.string.import_pick_file))
                }
            }

            ImportStep.MAP_COLUMNS -> {
                val csv = state.csvData
                // If csvData is null, the dropdowns get no headers and the row count reads 0.
                val columns = csv?.headers ?: emptyList()
                // Only fields marked required are checked. If a type has no required fields, `all`
                // over the empty list is true and the button is enabled at once.
                val requiredMapped = if (state.importType == ImportType.EXPENSES) {
                    ExpenseField.entries.filter { it.required }.all { state.expenseMapping[it] != null }
                } else {
                    DebtField.entries.filter { it.required }.all { state.debtMapping[it] != null }
                }
                // Converts the dropdown index back to a column index. For example, 0 becomes null
                // (unmapped) and 3 becomes column 2. This is the same conversion the expense
                // branch does inline.
                val onDebtMapping: (DebtField, Int) -> Unit = { field, selected ->
                    viewModel.updateDebtMapping(field, if (selected == 0) null else selected - 1)
                }
                Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        item {
                            Column {
                                Text(
                                    stringResource(R.string.import_rows_detected, csv?.rows?.size ?: 0),
                                    fontSize = 17.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                                Text(
                                    stringResource(R.string.import_required_hint),
                                    fontSize = 13.sp,
                                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                                )
                            }
                        }
                        if (state.importType == ImportType.EXPENSES) {
                            // A stored column index of 2 is shown as selection 3, while a missing
                            // mapping gives (-1) + 1 = 0, the "not mapped" entry.
                            items(ExpenseField.entries) { field ->
                                ColumnMappingRow(
                                    label = field.label,
                                    hint = field.hint,
                                    required = field.required,
                                    columns = columns,
                                    selected = (state.expenseMapping[field] ?: -1) + 1,
                                    onSelected = { selected ->
                                        viewModel.updateExpenseMapping(field, if (selected == 0) null else selected - 1)
                                    }
                                )
                            }
                        } else {
                            // The debt fields go into an Array<Any?> that the helper lambdas index
                            // by item position.
                            val fields = DebtField.entries.toTypedArray<Any?>()
                            // Uses the count-based items overload. Content type comes from
                            // ItemContentTypeLambda wrapping DefaultContentTypeLambda.INSTANCE,
                            // whose invoke returns null for any item, and each index is handed to
                            // ItemContentLambda with the shared columns, state and conversion
                            // callback.
                            items(
                                count = fields.size,
                                contentType = ItemContentTypeLambda(DefaultContentTypeLambda.INSTANCE, fields),
                                itemContent = { ItemContentLambda(fields, columns, state, onDebtMapping)(this, it) }
                            )
                        }
                    }
                    // startImport is reached only once requiredMapped is true. Optional fields may
                    // stay unmapped.
                    Button(
                        onClick = { viewModel.startImport() },
                        enabled = requiredMapped,
                        modifier = Modifier.fillMaxWidth().padding(16.dp)
                    ) {
                        // The label counts parsed data rows from csvData and ignores the header
                        // line.
                        Text(stringResource(R.string.import_n_rows, csv?.rows?.size ?: 0))
                    }
                }
            }

            ImportStep.IMPORTING -> Column(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                CircularProgressIndicator()
                Text(stringResource(R.string.import_importing), modifier = Modifier.padding(top = 16.dp))
            }

            ImportStep.DONE -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                contentPadding = PaddingValues(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                item {
                    Icon(
                        Icons.Default.CheckCircle,
                        contentDescription = null,
                        modifier = Modifier.size(48.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
                item {
                    // Picks the singular string only for exactly one row, so zero uses the plural
                    // form.
                    Text(
                        if (state.importedCount == 1) stringResource(R.string.import_success_row, state.importedCount)
                        else stringResource(R.string.import_success_rows, state.importedCount),
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center
                    )
                }
                if (state.importErrors.isNotEmpty()) {
                    item {
                        Text(
                            if (state.importErrors.size == 1) stringResource(R.string.import_skipped_row, state.importErrors.size)
                            else stringResource(R.string.import_skipped_rows, state.importErrors.size),
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                    item {
                        Text(
                            stringResource(R.string.import_errors),
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
                        )
                    }
                    // With 23 errors, the first 10 are listed here and the check below adds a line
                    // for the other 13.
                    items(state.importErrors.take(SHOWN_ERRORS)) { error ->
                        Text(
                            stringResource(R.string.import_error, error.row, error.field, error.message),
                            fontSize = 13.sp,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                    // The remainder line appears only when errors exceed the listed limit. Exactly
                    // 10 errors shows no "more" line.
                    if (state.importErrors.size > SHOWN_ERRORS) {
                        item {
                            Text(
                                stringResource(R.string.import_more, state.importErrors.size - SHOWN_ERRORS),
                                fontSize = 13.sp,
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    }
                }
                item {
                    // Done calls onBack directly, so it leaves the screen without stepping back
                    // through the view model.
                    Button(onClick = onBack, modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
                        Text(stringResource(R.string.import_done_action))
                    }
                }
            }
        }
    }
}

@Composable
private fun ImportTypeCard(title: String, subtitle: String, selected: Boolean, onClick: () -> Unit) {
    // A selected card gets a 2dp primary border and an unselected one none, so the chosen import
    // type stays visible while the user picks a file.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surface,
        border = if (selected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(title, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(subtitle, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
        }
    }
}

/**
 * One field-to-column mapping. selected 0 means not mapped; k means the header at k - 1.
 */
@Composable
fun ColumnMappingRow(
    label: String,
    hint: String,
    required: Boolean,
    columns: List<String>,
    selected: Int,
    onSelected: (Int) -> Unit,
) {
    // Each mapping row keeps its own expanded flag, so opening one dropdown leaves the others
    // closed.
    var expanded by remember { mutableStateOf(false) }
    val notMapped = stringResource(R.string.import_not_mapped)
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surface
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // Required fields are marked with a trailing asterisk, the mark the required hint
                // above the list refers to.
                Text(if (required) "$label *" else label, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                Text(hint, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
            }
            Box {
                Row(
                    modifier = Modifier.clickable { expanded = true }.padding(start = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // getOrNull(selected - 1) maps 0 to index -1, which gives the not-mapped text.
                    // A selection past the end of the header list, such as 5 with three headers,
                    // also falls back to that text.
                    Text(
                        columns.getOrNull(selected - 1) ?: notMapped,
                        color = if (selected == 0) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f) else MaterialTheme.colorScheme.primary,
                        fontSize = 15.sp
                    )
                    Icon(Icons.Default.ArrowDropDown, contentDescription = null)
                }
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    // Choosing an entry both reports the selection and closes the menu; the caller
                    // decides what the new index means.
                    DropdownMenuItem(text = { Text(notMapped) }, onClick = { onSelected(0); expanded = false })
                    HorizontalDivider()
                    // Header k is reported as k + 1 so that 0 stays free for the not-mapped entry
                    // above the divider.
                    columns.forEachIndexed { index, column ->
                        DropdownMenuItem(text = { Text(column) }, onClick = { onSelected(index + 1); expanded = false })
                    }
                }
            }
        }
    }
}

/**
 * Reports a row's selection together with the debt field the row maps.
 */
class DebtMappingChangeLambda(
    private val onDebtMapping: (DebtField, Int) -> Unit,
    private val field: DebtField
) : (Int) -> Unit {
    /**
     * The field is fixed when the object is built, so each row reports only its selection and the
     * wrapper adds which debt field it belongs to.
     */
    override fun invoke(selected: Int) = onDebtMapping(field, selected)
}
