/*
 * Builds the app's navigation inside a Scaffold. The bottom bar follows the current back-stack
 * route and appears only on the three tab routes. Each route string in the NavHost maps to a
 * destination that is given the same navController, so screens move between each other through it.
 * A Box stacks the update banner over the NavHost; the banner shows while the activity reports an
 * update and the user has not closed it. Closing it is held in plain remembered state, so it lasts
 * only as long as this composition.
 */
package com.example.debtinex.ui.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import com.example.debtinex.R

/**
 * The app's screens: a NavHost starting at "debts", the bottom tabs on the tab routes, and the
 * update banner over everything while an update is available and not dismissed.
 */
@Composable
fun AppNavigation(
    updateAvailable: Boolean = false,
    onStartUpdate: () -> Unit = {}
) {
    // Remembered, so the same controller and back stack survive recomposition.
    val navController = rememberNavController()
    // Compose state that changes on every navigation, so the bar's visibility and selection
    // recompose with it.
    val backStackEntry by navController.currentBackStackEntryAsState()
    // This is the route pattern, for example "person/{personId}" and not the filled-in id; it is
    // null before the first destination is shown.
    val currentRoute = backStackEntry?.destination?.route
    // Order here is the order of the items in the bar.
    val tabs = listOf(BottomTab.Debts, BottomTab.Expenses, BottomTab.Settings)
    // Plain remember, not rememberSaveable, so a closed banner comes back when the activity is
    // recreated.
    val updateBannerDismissed = remember { mutableStateOf(false) }

    Scaffold(
        bottomBar = {
            if (tabs.any { it.route == currentRoute }) {
                // Shown only when the current route is "debts", "expenses" or "settings"; every
                // other screen hides the bar.
                NavigationBar {
                    tabs.forEach { tab ->
                        NavigationBarItem(
                            selected = currentRoute == tab.route,
                            onClick = {
                                navController.navigate(tab.route) {
                                    // Tab switching pops back to the start destination and saves
                                    // that stack. Example: after opening a person from Debts,
                                    // tapping Expenses saves the Debts stack, and tapping Debts
                                    // later restores it with the person still open.
                                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                    // Prevents a second copy when the tab already on top is tapped
                                    // again.
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = { Icon(tab.icon, contentDescription = null) },
                            label = { Text(stringResource(tab.labelRes)) }
                        )
                    }
                }
            }
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding).consumeWindowInsets(padding)) {
            // "debts" must match one of the routes below, or the NavHost has no start destination.
            NavHost(navController = navController, startDestination = "debts") {
                composable("debts") { with(DebtsDestination(navController)) { invoke(it) } }
                composable("expenses") { with(ExpensesRoute(navController)) { invoke(it) } }
                composable("settings") { AppNavigationSettingsRoute(navController)(this, it) }
                // {personId} is a path argument that the destination reads from the back-stack
                // entry.
                composable("person/{personId}") { AppNavigationPersonDetailRoute(navController)(this, it) }
                // Two path arguments; both segments must be present for the route to match.
                composable("transaction/{personId}/{transactionId}") { AppNavigationTransactionDetailRoute(navController)(this, it) }
                composable("add_person") { AppNavigationAddPersonRoute(navController)(this, it) }
                composable("premium") { with(PremiumDestination(navController)) { invoke(it) } }
                composable("archive") { with(ArchiveDestination(navController)) { invoke(it) } }
                composable("categories") { with(CategoriesDestination(navController)) { invoke(it) } }
                composable("templates") { with(TemplatesRoute(navController)) { invoke(it) } }
                composable("terms") { with(TermsPrivacyDestination(navController)) { invoke(it) } }
                composable("currency") { with(CurrencyPickerDestination(navController)) { invoke(it) } }
                composable("language") { with(LanguagePickerDestination(navController)) { invoke(it) } }
                composable("passcode") { with(PasscodeSettingsRoute(navController)) { invoke(it) } }
                composable("drive_sync") { with(DriveBackupRoute(navController)) { invoke(it) } }
                composable("import") { with(ImportRoute(navController)) { invoke(it) } }
                composable("pin_set") { with(PinSetRoute(navController)) { invoke(it) } }
                // Every route string here must match exactly the string a screen passes to
                // navigate.
                composable("pin_change") { with(PinChangeRoute(navController)) { invoke(it) } }
            }
            // Aligned to the top of the Box, so the banner slides down over the content without
            // moving it.
            AnimatedVisibility(
                visible = updateAvailable && !updateBannerDismissed.value,
                modifier = Modifier.align(Alignment.TopCenter),
                enter = slideInVertically(),
                exit = slideOutVertically()
            ) {
                // The content gets the start-update callback and the dismissed state object.
                with(UpdateBannerAnimatedContent(onStartUpdate, updateBannerDismissed)) { invoke() }
            }
        }
    }
}

/**
 * Banner saying an update is available, with an update button and a close button.
 */
@Composable
fun UpdateBanner(onUpdateClick: () -> Unit, onDismiss: () -> Unit) {
    // statusBarsPadding keeps the banner below the status bar, which the activity draws edge to
    // edge.
    Surface(
        modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 12.dp, vertical = 8.dp),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.primaryContainer,
        shadowElevation = 4.dp
    ) {
        Row(
            modifier = Modifier.padding(start = 16.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the message wrap while both buttons keep their size at the end.
            Text(
                stringResource(R.string.update_available_msg),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                fontSize = 14.sp
            )
            // The label and icon content come from shared composable members, not from lambdas
            // built here.
            TextButton(onClick = onUpdateClick, content = ComposableSingletonsAppNavigation.updateLabel)
            // Fixed at 32dp so the close button fits the banner's height.
            IconButton(onClick = onDismiss, modifier = Modifier.size(32.dp), content = ComposableSingletonsAppNavigation.closeIcon)
        }
    }
}
