/*
 * Builds the content of a use-template button: a small list icon followed by localized label text,
 * both in accent blue, laid out in the caller's row.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.debtinex.R
import com.example.debtinex.ui.theme.accentBlue

/**
 * Because this runs in RowScope, the 16 dp icon, the 4 dp spacer and the 13 sp text sit side by
 * side, and the null icon description leaves the label as the only spoken text.
 */
internal val UseTemplateButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Default.ViewList, null, modifier = Modifier.size(16.dp),
        tint = accentBlue
    )
    Spacer(Modifier.width(4.dp))
    Text(
        stringResource(R.string.templates_use_template),
        color = accentBlue,
        fontSize = 13.sp,
        fontWeight = FontWeight.Normal
    )
}
