/*
 * Holds the person detail reminder sheet's cancel and set labels as composable lambdas, both
 * accentBlue text at 15 sp, with set also semibold.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.example.debtinex.R
import com.example.debtinex.ui.theme.accentBlue

/**
 * Each val is created once with the object, so every caller gets the same lambda instance; the
 * RowScope receiver means they run only inside a Row-scoped slot.
 */
object ComposableSingletonsPersonDetailScreen {

    // Cancel label of the reminder sheet
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.action_cancel),
            color = accentBlue,
            fontSize = 15.sp
        )
    }

    // Set label of the reminder sheet
    internal val setLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.action_set),
            color = accentBlue,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
