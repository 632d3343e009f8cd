/*
 * Supplies a reusable row-scoped slot lambda that shows the localized cancel text in accent blue
 * at normal weight.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.example.debtinex.R
import com.example.debtinex.ui.theme.accentBlue

/**
 * The RowScope receiver lets this be passed straight into a button's content slot.
 */
internal val ExpenseFormCancelLabel: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.action_cancel),
        color = accentBlue,
        fontWeight = FontWeight.Normal
    )
}
