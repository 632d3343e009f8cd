/*
 * Opens the PIN entry screen in CHANGE_OLD mode. Back and success both pop the back stack, so
 * leaving either way returns to the previous destination.
 */
package com.example.debtinex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.debtinex.ui.screens.settings.PinEntryScreen
import com.example.debtinex.ui.screens.settings.PinMode

class PinChangeRoute(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        PinEntryScreen(
            mode = PinMode.CHANGE_OLD,
            onBack = { navController.popBackStack() },
            onSuccess = { navController.popBackStack() }
        )
    }
}
