/*
 * Lists expense categories from SettingsViewModel in two groups, active and archived, and lets the
 * user add, rename, hide, restore and delete them. CategoryItemSurfaceLambda draws all active
 * categories as one list item. Archived ones follow under a header in a single rounded card, and
 * each archived row has restore and delete buttons. Two local states drive the overlays:
 * showAddSheet opens a bottom sheet holding NewCategorySheet, and a non-null editingCategory opens
 * a rename dialog for that category. The state objects themselves, not their values, are handed to
 * the helper lambdas so that code outside this function can set them. Every change to the data
 * goes through a viewModel call, and the lists redraw from the collected flows.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.debtinex.R
import com.example.debtinex.data.model.ExpenseCategory
import com.example.debtinex.ui.components.CategoryIcon
import com.example.debtinex.ui.screens.expenses.NewCategorySheet
import com.example.debtinex.ui.viewmodel.SettingsViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoriesScreen(
    onNavigateBack: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    // Kept as a MutableState object, not a delegated var, because TopAppBarActionsLambda is given
    // the holder and the sheet below reads and clears the same instance.
    val showAddSheet = remember { mutableStateOf(false) }
    // Null means no rename dialog is shown; setting a category here, from wherever the holder is
    // passed, opens the dialog for it.
    val editingCategory = remember { mutableStateOf<ExpenseCategory?>(null) }
    // Collected without `by`, so the State wrapper itself is passed to CategoryItemSurfaceLambda
    // rather than a snapshot list.
    val categories = viewModel.categories.collectAsState()
    // Unwrapped with `by`, so this function recomposes whenever the archived list changes, and the
    // header and card appear or vanish with it.
    val archivedCategories by viewModel.archivedCategories.collectAsState()

    // The sheet and the dialog are declared after the Scaffold, so they are composed over the
    // whole screen instead of inside the list.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.categories_title), fontWeight = FontWeight.Bold) },
                navigationIcon = { NavigateBackSurfaceLambda(onNavigateBack)() },
                actions = { TopAppBarActionsLambda(showAddSheet)(this) }
            )
        }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // All active categories go into this one LazyColumn item rather than one item per row,
            // and the item reads and writes editingCategory through the holder it receives.
            item { CategoryItemSurfaceLambda(categories, viewModel, editingCategory)(this) }
            // With no archived categories, both the header and its card are left out entirely, so
            // no empty card is drawn.
            if (archivedCategories.isNotEmpty()) {
                item {
                    Text(
                        stringResource(R.string.categories_archived).uppercase(),
                        fontSize = 13.sp,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                        modifier = Modifier.padding(start = 16.dp, top = 16.dp)
                    )
                }
                // All archived rows share one Surface item, so the rounded corners frame the group
                // as a whole and not each row separately.
                item {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        color = MaterialTheme.colorScheme.surface,
                    ) {
                        Column {
                            // The index is taken only to decide where dividers go.
                            archivedCategories.forEachIndexed { index, category ->
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    CategoryIcon(category.icon, category.colorHex, size = 40.dp)
                                    Spacer(modifier = Modifier.width(16.dp))
                                    Text(
                                        category.name,
                                        modifier = Modifier.weight(1f),
                                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                                    )
                                    // Restore and delete call the view model immediately, with no
                                    // confirmation step in this screen.
                                    IconButton(onClick = { viewModel.restoreCategory(category) }) {
                                        Icon(Icons.Default.Restore, contentDescription = stringResource(R.string.action_restore))
                                    }
                                    IconButton(onClick = { viewModel.deleteCategory(category) }) {
                                        Icon(
                                            Icons.Default.Delete,
                                            contentDescription = stringResource(R.string.action_delete),
                                            tint = MaterialTheme.colorScheme.error
                                        )
                                    }
                                }
                                // Draws a divider after every row except the last. With three
                                // archived categories, rows 0 and 1 get one each. The 72dp start
                                // inset is the 16dp row padding plus the 40dp icon plus the 16dp
                                // spacer, so each line begins under the name text.
                                if (index < archivedCategories.lastIndex) {
                                    HorizontalDivider(
                                        modifier = Modifier.padding(start = 72.dp),
                                        thickness = 0.5.dp,
                                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The sheet's own dismiss, the form's cancel and a successful save all clear the same flag,
    // and that flag is the only thing that closes the sheet.
    if (showAddSheet.value) {
        ModalBottomSheet(onDismissRequest = { showAddSheet.value = false }) {
            // On save, addCategory runs before the flag is cleared, so the new category is already
            // requested when the sheet goes away.
            NewCategorySheet(
                onSave = { name, icon, colorHex ->
                    viewModel.addCategory(name, icon, colorHex)
                    showAddSheet.value = false
                },
                onDismiss = { showAddSheet.value = false }
            )
        }
    }

    // The text field's state is keyed on the category, so opening the dialog for a different
    // category starts from that category's name and not from leftover text.
    editingCategory.value?.let { category ->
        var newName by remember(category) { mutableStateOf(category.name) }
        // Save is disabled while the text is blank or only spaces, and the saved name is trimmed.
        // For example "  Food " is stored as "Food". Save, cancel and an outside tap all set
        // editingCategory back to null, and that is what closes the dialog.
        AlertDialog(
            onDismissRequest = { editingCategory.value = null },
            title = { Text(stringResource(R.string.category_edit_title)) },
            text = {
                OutlinedTextField(
                    value = newName,
                    onValueChange = { newName = it },
                    placeholder = { Text(stringResource(R.string.category_name_hint)) },
                    singleLine = true
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.updateCategory(category, newName.trim())
                        editingCategory.value = null
                    },
                    enabled = newName.isNotBlank()
                ) { Text(stringResource(R.string.action_save)) }
            },
            dismissButton = {
                TextButton(onClick = { editingCategory.value = null }) { Text(stringResource(R.string.action_cancel)) }
            }
        )
    }
}

/**
 * One active category: tapping the row edits it, the eye button hides (archives) it.
 */
@Composable
fun ActiveCategoryRow(
    category: ExpenseCategory,
    onEdit: () -> Unit,
    onHide: () -> Unit,
) {
    // Both the row tap and the Edit button call onEdit. Because clickable comes before padding in
    // the chain, the padded edges of the row also take taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onEdit)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CategoryIcon(category.icon, category.colorHex, size = 40.dp)
        Spacer(modifier = Modifier.width(16.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(category.name, fontSize = 16.sp)
            // Only default categories get the second, dimmed label line; other categories show
            // just the name.
            if (category.isDefault) {
                Text(
                    stringResource(R.string.category_label_standard),
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                )
            }
        }
        IconButton(onClick = onEdit) {
            Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.action_edit))
        }
        // Hiding uses the archive content description; what archiving does is left to the onHide
        // caller.
        IconButton(onClick = onHide) {
            Icon(Icons.Default.VisibilityOff, contentDescription = stringResource(R.string.action_archive))
        }
    }
}
