/*
 * Shows a faded name hint only while the shared name state is empty, then always composes the
 * caller's inner content; reading name.value here makes the hint appear or vanish as typing
 * changes it.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.example.debtinex.R

@Composable
internal fun EditPersonNameField(name: MutableState<String>, inner: @Composable () -> Unit) {
    // Placeholder shown behind the text field while the name is empty
    if (name.value.isEmpty()) Text(
        stringResource(R.string.field_name),
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f),
        fontSize = 16.sp,
    )
    // Emitted after the hint, so it draws on top wherever a parent layout overlaps them.
    inner()
}
