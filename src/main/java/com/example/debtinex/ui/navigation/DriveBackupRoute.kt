/*
 * Puts the drive backup screen into a navigation graph. Its back action pops the shared
 * controller's back stack, so the previous destination shows again.
 */
package com.example.debtinex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.debtinex.ui.screens.settings.DriveBackupScreen

class DriveBackupRoute(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        DriveBackupScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
