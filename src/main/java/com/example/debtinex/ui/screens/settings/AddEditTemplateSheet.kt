/*
 * Renders the form for creating or editing an expense template, keeping name, amount text, note,
 * chosen category and two sheet-visibility flags in remembered state seeded from the passed
 * template. Tapping the category row opens a modal picker, AddEditTemplateCategoryPicker, which is
 * handed the same MutableState holders and writes the choice and its closing flag straight back
 * into them. The picker's add action raises a second modal that creates a category through the
 * view model. On save, the typed values are trimmed and converted before onSave receives them. The
 * get/set helpers at the end wrap reads and writes of those holders so the sheet and the picker
 * can share them.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.debtinex.R
import com.example.debtinex.data.model.ExpenseCategory
import com.example.debtinex.data.model.ExpenseTemplate
import com.example.debtinex.ui.components.CategoryIcon
import com.example.debtinex.ui.screens.expenses.NewCategorySheet
import com.example.debtinex.ui.components.formatAmountInput
import com.example.debtinex.ui.components.parseAmount
import com.example.debtinex.ui.viewmodel.ExpensesViewModel
import java.math.BigDecimal
import java.util.UUID

/**
 * Sheet content for adding (template = null) or editing a template. A zero or empty amount and a
 * blank note are saved as null.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddEditTemplateSheet(
    template: ExpenseTemplate?,
    categories: List<ExpenseCategory>,
    onSave: (String, UUID?, BigDecimal?, String?) -> Unit,
    onCancel: () -> Unit,
    viewModel: ExpensesViewModel,
) {
    // These are filled in only on first composition, because remember has no key here, so passing
    // a different template later does not reset the fields.
    var name by remember { mutableStateOf(template?.name ?: "") }
    // toPlainString keeps exponent notation out of the field, so an amount stored as 1E+3 starts
    // as the formatted form of "1000"; a template without an amount starts empty.
    var amountText by remember { mutableStateOf(template?.amount?.let { formatAmountInput(it.toPlainString()) } ?: "") }
    var note by remember { mutableStateOf(template?.note ?: "") }
    // If no category id matches the template's categoryId, the field starts with no selection.
    val selectedCategory = remember { mutableStateOf(categories.find { it.id == template?.categoryId }) }
    // Both flags are kept as MutableState objects rather than delegated vars so they can be passed
    // by reference to the picker and to the setter helpers.
    val showCategoryPicker = remember { mutableStateOf(false) }
    val showNewCategorySheet = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 24.dp).navigationBarsPadding(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Cancel only calls onCancel; it does not clear any of the field state.
            TextButton(onClick = onCancel) { Text(stringResource(R.string.action_cancel)) }
            Text(
                stringResource(if (template == null) R.string.templates_new else R.string.templates_edit),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
        }

        TemplateFieldLabel(stringResource(R.string.templates_name), optional = false)
        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            placeholder = { Text(stringResource(R.string.templates_name_placeholder)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )

        TemplateFieldLabel(stringResource(R.string.templates_amount), optional = true)
        // Every keystroke passes through formatAmountInput, so amountText always holds the
        // formatted form that parseAmount reads on save.
        OutlinedTextField(
            value = amountText,
            onValueChange = { amountText = formatAmountInput(it) },
            placeholder = { Text(stringResource(R.string.templates_amount_placeholder)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )

        TemplateFieldLabel(stringResource(R.string.templates_category), optional = true)
        // The whole surface is the tap target. It only raises the flag, and the picker itself is
        // composed further down.
        Surface(
            modifier = Modifier.fillMaxWidth().clickable { setAddEditShowCategoryPicker(showCategoryPicker, true) },
            shape = RoundedCornerShape(4.dp),
            color = MaterialTheme.colorScheme.surfaceVariant
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The holder is read during composition, so this row recomposes as soon as the
                // picker writes a new category.
                val category = getAddEditSelectedCategory(selectedCategory)
                if (category != null) {
                    CategoryIcon(category.icon, category.colorHex, size = 28.dp)
                    Spacer(modifier = Modifier.width(12.dp))
                }
                Text(category?.name ?: stringResource(R.string.select_category), modifier = Modifier.weight(1f))
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
            }
        }

        TemplateFieldLabel(stringResource(R.string.templates_note), optional = true)
        OutlinedTextField(
            value = note,
            onValueChange = { note = it },
            placeholder = { Text(stringResource(R.string.templates_note_placeholder)) },
            modifier = Modifier.fillMaxWidth()
        )

        // The button is enabled only for a non-blank name, so the trimmed name is never empty.
        // Only a parsed amount with signum above zero is passed: "12.50" goes through as 12.50,
        // while "0.00" or a negative value becomes null. A note of only spaces becomes null.
        Button(
            onClick = {
                val amount = parseAmount(amountText)
                onSave(
                    name.trim(),
                    getAddEditSelectedCategory(selectedCategory)?.id,
                    if (amount.signum() > 0) amount else null,
                    note.trim().ifBlank { null }
                )
            },
            enabled = name.isNotBlank(),
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
        ) {
            Text(stringResource(if (template == null) R.string.templates_add else R.string.action_save))
        }
    }

    // Dismissing by swipe or scrim tap clears the same flag that the picker's own dismiss and
    // select callbacks clear.
    if (showCategoryPicker.value) {
        ModalBottomSheet(onDismissRequest = { setAddEditShowCategoryPicker(showCategoryPicker, false) }) {
            // with() provides the picker instance as dispatch receiver, and the sheet's content
            // lambda supplies the ColumnScope that Content extends.
            with(AddEditTemplateCategoryPicker(categories, selectedCategory, showCategoryPicker, showNewCategorySheet)) { Content() }
        }
    }

    // Both sheets can be open together, because the picker's add action sets this flag without
    // clearing showCategoryPicker.
    if (showNewCategorySheet.value) {
        ModalBottomSheet(onDismissRequest = { setAddEditShowNewCategorySheet(showNewCategorySheet, false) }) {
            // Saving adds the category through the view model and closes this sheet, but leaves
            // the template's selected category unchanged.
            NewCategorySheet(
                onSave = { categoryName, icon, colorHex ->
                    viewModel.addCategory(categoryName, icon, colorHex)
                    setAddEditShowNewCategorySheet(showNewCategorySheet, false)
                },
                onDismiss = { setAddEditShowNewCategorySheet(showNewCategorySheet, false) }
            )
        }
    }
}

@Composable
private fun TemplateFieldLabel(label: String, optional: Boolean) {
    // The top padding adds space above each label on top of the column's 8dp spacing.
    Row(modifier = Modifier.padding(top = 4.dp)) {
        Text(label, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        // The leading space separates the muted optional marker from the label text.
        if (optional) {
            Text(
                " " + stringResource(R.string.templates_optional),
                fontSize = 13.sp,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
            )
        }
    }
}

/**
 * This wrapper and the setters below are the reads and writes used by both the sheet and
 * AddEditTemplateCategoryPicker.
 */
internal fun getAddEditSelectedCategory(selectedCategory: MutableState<ExpenseCategory?>): ExpenseCategory? =
    selectedCategory.value

internal fun setAddEditSelectedCategory(selectedCategory: MutableState<ExpenseCategory?>, value: ExpenseCategory?) {
    selectedCategory.value = value
}

/**
 * False is written by dismiss and by a selection, and true by tapping the category row.
 */
internal fun setAddEditShowCategoryPicker(showCategoryPicker: MutableState<Boolean>, value: Boolean) {
    showCategoryPicker.value = value
}

/**
 * True is written only by the picker's add action, and false by the new-category sheet's save,
 * dismiss and request to close.
 */
internal fun setAddEditShowNewCategorySheet(showNewCategorySheet: MutableState<Boolean>, value: Boolean) {
    showNewCategorySheet.value = value
}
