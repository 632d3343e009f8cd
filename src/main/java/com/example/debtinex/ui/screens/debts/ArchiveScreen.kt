/*
 * Shows the archived people from SettingsViewModel as a list in which each row can be restored at
 * once or deleted after a confirmation dialog. The list is collected from the view model's
 * archivedPeople flow, so a row changes only when that flow emits a new list. The Delete button
 * only stores the chosen person in local state. The AlertDialog declared after the Scaffold reads
 * that state and performs the deletion.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.debtinex.R
import com.example.debtinex.data.model.Person
import com.example.debtinex.ui.theme.accentBlue
import com.example.debtinex.ui.theme.negativeRed
import com.example.debtinex.ui.viewmodel.SettingsViewModel

/**
 * Archived people, each with restore and (after confirmation) delete.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ArchiveScreen(
    onNavigateBack: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen on each emission of archivedPeople. The rows always
    // mirror the latest list, and this screen never edits the list itself.
    val archivedPeople by viewModel.archivedPeople.collectAsState()
    // Holds the person waiting for confirmation, and null means no dialog is shown. remember keeps
    // it across recompositions while the screen stays in composition.
    var personToDelete by remember { mutableStateOf<Person?>(null) }
    // Keyed on onNavigateBack, so the top bar reuses the same BackButton instance until the
    // callback itself changes.
    val backButton = remember(onNavigateBack) { BackButton(onNavigateBack) }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(stringResource(R.string.archive_title), fontSize = 17.sp, fontWeight = FontWeight.SemiBold) },
                navigationIcon = { backButton() },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = MaterialTheme.colorScheme.background)
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
        ) {
            // With an empty list only this placeholder is emitted, and items(0) below adds
            // nothing. The placeholder and person rows therefore never show together.
            if (archivedPeople.isEmpty()) {
                item {
                    Box(Modifier.fillMaxWidth().padding(32.dp), Alignment.Center) {
                        Text(stringResource(R.string.archive_empty), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
                    }
                }
            }
            // Rows are addressed by index into the current list and have no keys, so each item is
            // identified by its position.
            items(archivedPeople.size) { index ->
                val person = archivedPeople[index]
                Card(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                    elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(person.name, modifier = Modifier.weight(1f), fontSize = 17.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // Restore runs immediately with no confirmation step, unlike Delete.
                        TextButton(onClick = { viewModel.restorePerson(person) }) {
                            Text(stringResource(R.string.action_restore), color = accentBlue)
                        }
                        // Delete only records the person here; the dialog further down calls
                        // deletePerson after the user confirms.
                        TextButton(onClick = { personToDelete = person }) {
                            Text(stringResource(R.string.action_delete), color = negativeRed)
                        }
                    }
                }
            }
        }
    }

    // Sits outside the Scaffold and shows whenever personToDelete is non-null. Confirm deletes the
    // person and then clears the state. Dismissing the dialog or pressing Cancel only clears it,
    // so the person stays archived.
    personToDelete?.let { person ->
        AlertDialog(
            onDismissRequest = { personToDelete = null },
            title = { Text(stringResource(R.string.delete_person_title)) },
            text = { Text(stringResource(R.string.delete_person_msg)) },
            confirmButton = {
                TextButton(onClick = { viewModel.deletePerson(person); personToDelete = null }) {
                    Text(stringResource(R.string.action_delete), color = negativeRed)
                }
            },
            dismissButton = { TextButton(onClick = { personToDelete = null }) { Text(stringResource(R.string.action_cancel)) } }
        )
    }
}
