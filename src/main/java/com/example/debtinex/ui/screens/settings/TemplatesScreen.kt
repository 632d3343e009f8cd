/*
 * Lists the saved expense templates from TemplatesViewModel and lets the user add, edit and delete
 * them. TemplatesScreen remembers two pieces of state: the add-sheet flag and the template being
 * edited. It passes the holders themselves down through TemplatesAddSurface, TemplatesListCard and
 * TemplatesListRows, which write them with the setter helpers here. The screen reads those holders
 * to decide which bottom sheet to show, and each sheet's save calls the view model and then clears
 * its state, closing the sheet. Category choices come from ExpensesViewModel and go into both
 * sheets, while TemplateRow draws one entry and keeps its own delete-confirmation flag.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.debtinex.R
import com.example.debtinex.data.model.ExpenseTemplate
import com.example.debtinex.ui.components.CategoryIcon
import com.example.debtinex.ui.viewmodel.ExpensesViewModel
import com.example.debtinex.ui.viewmodel.TemplatesViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TemplatesScreen(
    onBack: () -> Unit,
    viewModel: TemplatesViewModel = hiltViewModel(),
    expensesViewModel: ExpensesViewModel = hiltViewModel(),
) {
    // Kept as the State holder rather than unwrapped with by, so it can be handed to
    // TemplatesListCard and read there through getTemplatesList.
    val templates = viewModel.templates.collectAsState()
    val categories by expensesViewModel.categories.collectAsState()
    // Remembered so the flag survives recomposition; the add button sets it to true, and dismiss,
    // save and cancel on the add sheet each set it back to false.
    val showAddSheet = remember { mutableStateOf(false) }
    // A non-null value means the edit sheet is open for that template; tapping a row sets it, and
    // dismiss, save or cancel resets it to null.
    val editingTemplate = remember { mutableStateOf<ExpenseTemplate?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.templates_title), fontWeight = FontWeight.Bold) },
                navigationIcon = { TemplatesBackSurface(onBack).Content() },
                actions = { with(TemplatesAddSurface(showAddSheet)) { Content() } }
            )
        }
    ) { paddingValues ->
        if (getTemplatesList(templates).isEmpty()) {
            // Empty state, shown only while the current list has no templates; as soon as the view
            // model emits a non-empty list, the else branch takes over.
            Column(
                modifier = Modifier.fillMaxSize().padding(paddingValues).padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Icon(
                    Icons.Default.Description,
                    contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
                )
                Spacer(modifier = Modifier.size(12.dp))
                Text(stringResource(R.string.templates_empty_title), fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    stringResource(R.string.templates_empty_subtitle),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                    textAlign = TextAlign.Center
                )
            }
        } else {
            // The whole list lives in a single lazy item holding one card, so templates get no
            // per-item keys or lazy recycling of their own.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                contentPadding = PaddingValues(16.dp)
            ) {
                item { with(TemplatesListCard(templates, viewModel, editingTemplate)) { Content() } }
            }
        }
    }

    // The add sheet passes template = null, so AddEditTemplateSheet starts blank; save creates a
    // new template through addTemplate and then closes the sheet.
    if (showAddSheet.value) {
        ModalBottomSheet(onDismissRequest = { setTemplatesScreenShowAddSheet(showAddSheet, false) }) {
            AddEditTemplateSheet(
                template = null,
                categories = categories,
                onSave = { name, categoryId, amount, note ->
                    viewModel.addTemplate(name, categoryId, amount, note)
                    setTemplatesScreenShowAddSheet(showAddSheet, false)
                },
                onCancel = { setTemplatesScreenShowAddSheet(showAddSheet, false) },
                viewModel = expensesViewModel
            )
        }
    }

    // The edit sheet captures the tapped template; save copies it with only name, category, amount
    // and note replaced, so every other property of the original is carried into updateTemplate.
    editingTemplate.value?.let { template ->
        ModalBottomSheet(onDismissRequest = { setTemplatesScreenEditingTemplate(editingTemplate, null) }) {
            AddEditTemplateSheet(
                template = template,
                categories = categories,
                onSave = { name, categoryId, amount, note ->
                    viewModel.updateTemplate(template.copy(name = name, categoryId = categoryId, amount = amount, note = note))
                    setTemplatesScreenEditingTemplate(editingTemplate, null)
                },
                onCancel = { setTemplatesScreenEditingTemplate(editingTemplate, null) },
                viewModel = expensesViewModel
            )
        }
    }
}

/**
 * Reading value inside a composable caller registers the read with that caller, so it recomposes
 * when the view model emits a new list.
 */
internal fun getTemplatesList(templates: State<List<ExpenseTemplate>>): List<ExpenseTemplate> = templates.value

/**
 * A shared setter, so row callbacks that only hold the MutableState change the edit state the same
 * way the screen does.
 */
internal fun setTemplatesScreenEditingTemplate(editingTemplate: MutableState<ExpenseTemplate?>, value: ExpenseTemplate?) {
    editingTemplate.value = value
}

/**
 * A shared setter used by the add button and by every exit path of the add sheet.
 */
internal fun setTemplatesScreenShowAddSheet(showAddSheet: MutableState<Boolean>, value: Boolean) {
    showAddSheet.value = value
}

/**
 * One template: tapping edits it; the delete button asks for confirmation first.
 */
@Composable
fun TemplateRow(
    template: ExpenseTemplate,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    // Local to each row; the delete icon only sets this flag, and deletion happens only from the
    // dialog's confirm button.
    var showDeleteConfirm by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onEdit)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Fallback icon name and colour string, used when the template has no category icon or
        // colour.
        CategoryIcon(template.categoryIcon ?: "more_horiz", template.categoryColorHex ?: "8E8E93", size = 40.dp)
        Spacer(modifier = Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(template.name, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            // Joins whichever of category name and note are non-null, e.g. "Food · lunch" or just
            // "lunch"; if both are null the string is empty and no subtitle line is drawn.
            val subtitle = listOfNotNull(template.categoryName, template.note).joinToString(" · ")
            if (subtitle.isNotEmpty()) {
                Text(subtitle, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f), maxLines = 1)
            }
        }
        // Drawn only when an amount is set; stripTrailingZeros followed by toPlainString turns
        // 50000.00 into "50000" rather than the "5E+4" that toString would give.
        template.amount?.let {
            Text(it.stripTrailingZeros().toPlainString(), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
        IconButton(onClick = { showDeleteConfirm = true }) {
            Icon(
                Icons.Default.Delete,
                contentDescription = stringResource(R.string.action_delete),
                tint = MaterialTheme.colorScheme.error
            )
        }
    }
    if (showDeleteConfirm) {
        // Confirm clears the flag before calling onDelete, so the dialog closes even as the row is
        // removed; dismiss and cancel only clear the flag.
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            title = { Text(stringResource(R.string.templates_delete_title)) },
            text = { Text(stringResource(R.string.templates_delete_msg)) },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteConfirm = false
                    onDelete()
                }) { Text(stringResource(R.string.action_delete), color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteConfirm = false }) { Text(stringResource(R.string.action_cancel)) }
            }
        )
    }
}
