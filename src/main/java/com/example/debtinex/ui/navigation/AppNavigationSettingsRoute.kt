/*
 * Renders the settings screen and hands it ten callbacks, each pushing one fixed route string onto
 * the back stack. They are passed by position only, so their order must follow SettingsScreen's
 * parameter order, and swapping two lambdas would silently open the wrong screen.
 */
package com.example.debtinex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.debtinex.ui.screens.settings.SettingsScreen

class AppNavigationSettingsRoute(
    private val navController: NavHostController
) {
    /**
     * Each navigate call uses default options and adds a new entry above settings, so going back
     * from any of these screens returns here.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) = SettingsScreen({
        navController.navigate("archive")
    }, {
        navController.navigate("categories")
    }, {
        navController.navigate("templates")
    }, {
        navController.navigate("terms")
    }, {
        navController.navigate("currency")
    }, {
        navController.navigate("language")
    }, {
        navController.navigate("passcode")
    }, {
        navController.navigate("premium")
    }, {
        navController.navigate("drive_sync")
    }, {
        navController.navigate("import")
    })
}
