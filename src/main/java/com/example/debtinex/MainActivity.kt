/*
 * Shows the whole app from one activity. attachBaseContext first wraps the context in the saved
 * language, so every resource the activity loads uses that locale. onCreate creates the Play
 * update manager, then builds the Compose tree: the theme comes from settingsManager's flow, and a
 * PIN gate sits in front of the navigation. Each onResume asks Play about updates and stores the
 * answer in update, a Compose state that recomposes the navigation to show or hide the banner.
 * onCreate always runs before onResume, so appUpdateManager is assigned before onResume uses it.
 */
package com.example.debtinex

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.example.debtinex.data.preferences.AppTheme
import com.example.debtinex.data.preferences.SettingsManager
import com.example.debtinex.ui.navigation.AppNavigation
import com.example.debtinex.ui.screens.settings.PinEntryScreen
import com.example.debtinex.ui.screens.settings.PinMode
import com.example.debtinex.ui.theme.DebtinexTheme
import com.example.debtinex.util.LocaleHelper
import com.example.debtinex.util.PasscodeManager
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The only activity: applies the saved language, the saved theme, asks for the PIN first when a
 * passcode is set, then shows the app's navigation.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Filled in by Hilt as part of super.onCreate, so it is read only inside setContent, which
     * runs after that call.
     */
    @Inject lateinit var settingsManager: SettingsManager

    /** Google Play's in-app updates; an available update shows the banner. */
    internal lateinit var appUpdateManager: AppUpdateManager
    /**
     * Compose state, so a value set from the Play listener recomposes AppNavigation; null means no
     * update is offered, and it stays null until a check succeeds.
     */
    private var update by mutableStateOf<AppUpdateInfo?>(null)

    override fun attachBaseContext(newBase: Context) {
        // The language is read from newBase because the activity's own context does not exist yet;
        // the wrapped context then supplies all of the activity's resources.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, LocaleHelper.getSavedLanguage(newBase)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Needs to be set before setContent and onResume use it; being lateinit, any earlier read
        // throws.
        appUpdateManager = AppUpdateManagerFactory.create(this)
        setContent {
            // SYSTEM is used until the DataStore flow emits, so the first frame can use the system
            // theme and then switch to the saved one.
            val theme by settingsManager.appTheme.collectAsState(initial = AppTheme.SYSTEM)
            DebtinexTheme(theme) {
                // Unlocking lasts for this activity, also across recreation (rotation, language).
                var unlocked by rememberSaveable { mutableStateOf(!PasscodeManager.isPasscodeEnabled(this)) }
                if (!unlocked) {
                    // Going back from the PIN screen closes the app; success flips the saved flag
                    // and the navigation replaces this screen.
                    PinEntryScreen(mode = PinMode.UNLOCK, onBack = { finish() }, onSuccess = { unlocked = true })
                } else {
                    // The banner follows update != null; onStartUpdate starts an IMMEDIATE flow
                    // with request code 0 using the last stored info, and does nothing if update
                    // is null by then.
                    AppNavigation(
                        updateAvailable = update != null,
                        onStartUpdate = {
                            update?.let { appUpdateManager.startUpdateFlowForResult(it, this, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), 0) }
                        }
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Any availability other than UPDATE_AVAILABLE clears update to null; a failed query has
        // no listener, so the previous value stays.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            update = info.takeIf { it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE }
        }
    }
}
