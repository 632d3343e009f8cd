/*
 * Renders a short dismiss text button whose label comes from string resources; it keeps no state
 * and passes each click straight to the caller's onDismiss callback.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.debtinex.R

@Composable
internal fun EditPersonDismissButton(onDismiss: () -> Unit) {
    TextButton(
        onClick = onDismiss,
        modifier = Modifier.height(36.dp),
        content = { Text(stringResource(R.string.btn_dismiss), fontSize = 14.sp) },
    )
}
