/*
 * Shows the language picker as a navigation destination; back pops the navController stack, and a
 * language change recreates the hosting activity rather than navigating anywhere.
 */
package com.example.debtinex.ui.navigation

import android.app.Activity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.debtinex.ui.screens.settings.LanguagePickerScreen

/** Nav-graph content lambda for destination LanguagePicker; a language change recreates the activity. */
internal class LanguagePickerDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // The safe cast yields null when the composition context is not an Activity, and then a
        // language change does nothing.
        val ctx = LocalContext.current as? Activity
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // The chosen language string is ignored; recreate() rebuilds the activity, and the lambda
        // is re-made only when ctx changes.
        val onLangChanged: (String) -> Unit = remember(ctx) { { _ -> ctx?.recreate() } }
        LanguagePickerScreen(
            onBack = onBack,
            onLanguageChanged = onLangChanged
        )
    }
}
