package com.example.debtinex.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.example.debtinex.R

/**
 * Holds the templates screen's icon lambdas as single shared instances.
 */
object ComposableSingletonsTemplatesScreen {

    // Back arrow of the top bar
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back))
    }

    // Plus icon of the add button
    internal val addIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Add, contentDescription = stringResource(R.string.templates_add))
    }
}
