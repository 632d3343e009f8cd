/*
 * Opens the PIN entry screen in SET mode. Back and success both pop the back stack, so a cancelled
 * entry and a completed one leave the same way.
 */
package com.example.debtinex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.debtinex.ui.screens.settings.PinEntryScreen
import com.example.debtinex.ui.screens.settings.PinMode

class PinSetRoute(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        PinEntryScreen(
            mode = PinMode.SET,
            onBack = { navController.popBackStack() },
            onSuccess = { navController.popBackStack() }
        )
    }
}
