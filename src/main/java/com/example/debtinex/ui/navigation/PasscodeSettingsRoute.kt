/*
 * Hosts the passcode settings screen and maps its three callbacks onto the controller. Back pops
 * this screen, while setting or changing a PIN pushes "pin_set" or "pin_change", and both of those
 * pop back here when finished.
 */
package com.example.debtinex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.debtinex.ui.screens.settings.PasscodeSettingsScreen

class PasscodeSettingsRoute(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        PasscodeSettingsScreen(
            onBack = { navController.popBackStack() },
            onSetPin = { navController.navigate("pin_set") },
            onChangePin = { navController.navigate("pin_change") }
        )
    }
}
