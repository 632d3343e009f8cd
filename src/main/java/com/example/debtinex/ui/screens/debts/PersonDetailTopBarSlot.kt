/*
 * Builds the person screen's top bar from shared state. It shows the name, or blank while the
 * person is null, and edit raises showEditPerson. Export is guarded by isExportingPdf: it sets the
 * flag and starts the view model's export. The callback clears the flag and passes the URI to
 * sharePdf.
 */
package com.example.debtinex.ui.screens.debts

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.debtinex.data.model.Person
import com.example.debtinex.ui.viewmodel.PersonDetailViewModel

internal class PersonDetailTopBarSlot(
    private val onNavigateBack: () -> Unit,
    private val viewModel: PersonDetailViewModel,
    private val context: Context,
    private val person: State<Person?>,
    private val showEditPerson: MutableState<Boolean>,
    private val isExportingPdf: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        PersonTopBar(
            personName = readPerson(person)?.name ?: "",
            onNavigateBack = onNavigateBack,
            onEditPerson = { writeShowEditPerson(showEditPerson, true) },
            isExporting = readIsExportingPdf(isExportingPdf),
            onExportPdf = {
                if (!readIsExportingPdf(isExportingPdf)) {
                    // The flag is set before the export starts, so a second tap during a running
                    // export fails the check above and does nothing.
                    writeIsExportingPdf(isExportingPdf, true)
                    viewModel.exportPdf(context) { uri ->
                        writeIsExportingPdf(isExportingPdf, false)
                        sharePdf(context, uri)
                    }
                }
            }
        )
    }
}

/** Offers an exported PDF to other apps through the system chooser. */
internal fun sharePdf(context: Context, uri: Uri) {
    context.startActivity(
        Intent.createChooser(
            Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_STREAM, uri)
                // This grants the receiving app read access to the content URI, so it can open the
                // stream.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            },
            "Share PDF"
        )
    )
}
