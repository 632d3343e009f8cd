/*
 * Decorates a text field by drawing a faded placeholder, tied to shared name state, before the
 * supplied inner field content.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.example.debtinex.R

/**
 * Draws the [R.string.field_name] placeholder while [nameState] is empty,
 * then always renders [inner].
 */
class NameFieldContent(private val nameState: MutableState<String>) {

    @Composable
    operator fun invoke(inner: @Composable () -> Unit) {
        // Reading the MutableState here means the placeholder is re-evaluated on each change and
        // vanishes once the first character is typed.
        if (nameState.value.isEmpty()) {
            Text(
                text     = stringResource(R.string.field_name),
                color    = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f),
                fontSize = 16.sp
            )
        }
        inner()
    }
}
