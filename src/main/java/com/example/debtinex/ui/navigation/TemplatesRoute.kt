/*
 * Hosts the templates screen as a navigation destination. Its only callback, back, pops the shared
 * controller's back stack to the previous entry.
 */
package com.example.debtinex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.debtinex.ui.screens.settings.TemplatesScreen

class TemplatesRoute(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        TemplatesScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
