package com.example.debtinex.ui.screens.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.example.debtinex.R

/**
 * Class holds shared state so tapping OK hides the dialog for every reader of showDialog.
 */
@Suppress("FunctionName")
internal class DismissDialogButton(private val showDialog: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // Only ever sets false; nothing here shows the dialog again.
        TextButton(onClick = { showDialog.value = false }) {
            Text(stringResource(R.string.action_ok))
        }
    }
}
