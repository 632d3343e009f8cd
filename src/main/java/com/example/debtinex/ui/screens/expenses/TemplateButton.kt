/*
 * Compact 32 dp button that opens the template picker by setting the shared showTemplatePicker
 * flag to true.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun TemplateButton(showTemplatePicker: MutableState<Boolean>) {
    // The remember has no keys, so the click lambda is built once and only ever writes true,
    // leaving the closing to other code.
    TextButton(
        onClick = remember { { showTemplatePicker.value = true } },
        modifier = Modifier.height(32.dp),
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 0.dp),
        content = UseTemplateButtonContent
    )
}
