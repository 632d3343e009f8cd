package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.example.debtinex.R
import com.example.debtinex.ui.theme.accentBlue

/**
 * Same content as ExpenseFormCancelLabel; a style change here should be mirrored in the other
 * cancel lambdas to keep them matching.
 */
internal val NewCategoryCancelLabel: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.action_cancel),
        color = accentBlue,
        fontWeight = FontWeight.Normal
    )
}
