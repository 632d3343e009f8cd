/*
 * Drives each settings feature through a real MainActivity under Robolectric, tapping nodes by
 * their resource strings. Each result is checked both on screen and in storage: DataStore through
 * settingsManager or PasscodeManager, and the database file debtinex.db through raw read-only SQL.
 * Each test launches the activity itself after setUp has emptied both DataStores, so it can seed
 * state first. Work finishing off the main thread is awaited with eventually, shown and gone,
 * which poll the semantics tree for up to five seconds. debtsCsv and importFile give the import,
 * export and erase tests a known starting set of rows.
 */
package com.example.debtinex.settings

import com.example.debtinex.runIdling
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.biometrics.BiometricManager
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.debtinex.MainActivity
import com.example.debtinex.R
import com.example.debtinex.data.entitlement.EntitlementRepository
import com.example.debtinex.data.entitlement.entitlementStore
import com.example.debtinex.data.preferences.AppTheme
import com.example.debtinex.data.preferences.dataStore
import com.example.debtinex.util.PasscodeManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Date
import java.util.Locale

/** Each settings job, run through MainActivity as a user would. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2000dp")
class SettingsTest {
    /**
     * An empty rule launches nothing. This lets the lock test store a passcode before launch()
     * starts MainActivity.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Context = ApplicationProvider.getApplicationContext()
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * Read when the test instance is built, before any test changes it, so tearDown can restore it
     * after the language test sets another default.
     */
    private val systemLocale = Locale.getDefault()

    private fun s(id: Int, vararg args: Any) = app.getString(id, *args)
    /**
     * onActivity runs the block on the main thread before returning, so the captured instance is
     * set by the time it is read. The activity is fetched on every call rather than kept.
     */
    private fun activity(): MainActivity { var a: MainActivity? = null; scenario.onActivity { a = it }; return a!! }
    /**
     * Each tap waits for idle so the next lookup sees the recomposed screen. onNodeWithText fails
     * if the text matches no node or more than one.
     */
    private fun tap(text: String) { compose.onNodeWithText(text).performClick(); compose.waitForIdle() }
    private fun tapDesc(desc: String) { compose.onNodeWithContentDescription(desc).performClick(); compose.waitForIdle() }
    // Room and DataStore answer on their own threads: wait for the screen to show their result.
    private fun eventually(condition: () -> Boolean) = compose.waitUntil(5000, condition)
    /**
     * Counts matches without asserting, so shown and gone can poll a number that may be zero.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size
    private fun shown(text: String) = eventually { count(text) > 0 }
    private fun gone(text: String) = eventually { count(text) == 0 }
    /**
     * Taps the keypad key labelled with each digit in order, so "1234" is four taps.
     */
    private fun pin(digits: String) = digits.forEach { tap(it.toString()) }
    /**
     * Goes through the back dispatcher, the same path a system back press takes.
     */
    private fun back() { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }; compose.waitForIdle() }
    private fun launch() { scenario = ActivityScenario.launch(MainActivity::class.java); compose.waitForIdle() }
    private fun openSettings() { launch(); tap(s(R.string.nav_settings)) }

    /**
     * Both stores live on across tests in this process, so they are emptied before and after each
     * test.
     */
    private fun clearStores() {
        runIdling {
            app.dataStore.edit { it.clear() }
            app.entitlementStore.edit { it.clear() }
        }
    }

    @Before fun setUp() { clearStores() }

    @After fun tearDown() {
        clearStores()
        Locale.setDefault(systemLocale)
    }

    /**
     * Writes under cacheDir, where the file Uri handed to the import can read it back.
     */
    private fun csv(name: String, text: String) = File(app.cacheDir, name).apply { writeText(text) }

    /** Import screen from Settings: type, file (answered through the picker's result), run, done. */
    private fun importFile(type: Int, uri: Uri, rows: Int) {
        tap(s(R.string.settings_import))
        tap(s(type))
        tap(s(R.string.import_pick_file))
        // The shadow records the picker launch, and receiveResult must answer that recorded
        // request.
        val shadow = shadowOf(activity())
        val request = shadow.nextStartedActivityForResult
        // The launch sits in both the for-result list and the plain started list, so its action is
        // read from the latter.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadow.nextStartedActivity.action)
        // Hands back the Uri with RESULT_OK, as if the user had chosen the file.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForIdle()
        // The run button's label carries the row count, so a wrong count makes this tap fail.
        tap(s(R.string.import_n_rows, rows))
        compose.waitUntil(5000) { compose.onAllNodesWithText(s(R.string.import_done_action)).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Opens the database file directly and read-only, bypassing the app's DAOs. Rows are mapped
     * until moveToNext reports the end.
     */
    private fun <T> query(sql: String, read: (android.database.Cursor) -> T): List<T> =
        SQLiteDatabase.openDatabase(app.getDatabasePath("debtinex.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery(sql, null).use { c -> generateSequence { if (c.moveToNext()) read(c) else null }.toList() }
        }

    /** (id, note, parent id) of each live debt transaction. */
    private fun liveDebts() = query("SELECT id, note, parent_repayment_id FROM `transaction` WHERE deleted_at IS NULL") {
        // Columns are read as strings, and the parent id stays null for a root row.
        Triple(it.getString(0), it.getString(1), it.getString(2))
    }

    /** The one child row points at the one root row. */
    private fun assertLinked(rows: List<Triple<String, String, String?>>) {
        assertEquals(2, rows.size)
        // single throws when there is more than one root or more than one child, so this also
        // checks the shape.
        assertEquals(rows.single { it.third == null }.first, rows.single { it.third != null }.third)
    }

    private fun liveExpenses() = query("SELECT amount FROM expense WHERE deleted_at IS NULL") { it.getString(0) }

    /**
     * Two of the four rows import. Bob's lend has the amount abc and fails, and Bob's borrow then
     * fails because its parent t3 never imported. The first note holds a comma and doubled quotes,
     * so an export must quote it again.
     */
    private val debtsCsv = "Person,Type,Amount,Currency,Date,Note,TransactionId,ParentTransactionId\n" +
        "Ann,lend,100,USD,2024-05-01 10:30,\"Lunch, \"\"big\"\"\",t1,\n" +
        "Ann,borrow,40,USD,2024-05-03,back,t2,t1\n" +
        "Bob,lend,abc,USD,2024-05-01,,t3,\n" +
        "Bob,borrow,5,USD,,,t4,t3\n"

    /**
     * Averages the red, green and blue of one pixel near the left edge at mid height, giving a
     * value from 0 to 255. The class's NATIVE graphics mode lets draw paint real pixels.
     */
    private fun backgroundLuma(): Int {
        val view = activity().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val p = bitmap.getPixel(4, view.height / 2)
        return (android.graphics.Color.red(p) + android.graphics.Color.green(p) + android.graphics.Color.blue(p)) / 3
    }

    @Test
    fun themeIsStoredAndAppliedAtOnce() {
        openSettings()
        // Above 180 counts as light and below 80 as dark, leaving a wide gap between the two
        // readings.
        assertTrue(backgroundLuma() > 180)
        tap(s(R.string.settings_theme))
        tap(s(R.string.theme_dark))
        // The change is awaited on the drawn pixels and then checked against the stored value.
        eventually { backgroundLuma() < 80 }
        shown(s(R.string.theme_dark))
        assertEquals(AppTheme.DARK, runBlocking { activity().settingsManager.appTheme.first() })
        // The theme row now shows the dark label, so that label is tapped to reopen the picker.
        tap(s(R.string.theme_dark))
        tap(s(R.string.theme_light))
        eventually { backgroundLuma() > 180 }
        assertEquals(AppTheme.LIGHT, runBlocking { activity().settingsManager.appTheme.first() })
    }

    @Test
    fun defaultCurrencyPickerSearchesAndStores() {
        openSettings()
        tap(s(R.string.settings_currency))
        // A query matching nothing shows the no-results text. "euro" then narrows the list to a
        // row labelled EUR.
        compose.onNode(hasSetTextAction()).performTextInput("zzzz")
        shown(s(R.string.no_results))
        compose.onNode(hasSetTextAction()).performTextReplacement("euro")
        tap("EUR")
        // Choosing a currency returns to Settings, whose currency row now shows EUR.
        shown(s(R.string.settings_theme))
        shown("EUR")
        assertEquals("EUR", runBlocking { activity().settingsManager.defaultCurrency.first() })
        // The new entry form opened from the add action starts with the stored default currency.
        back(); tapDesc(s(R.string.action_add))
        shown(s(R.string.currencies_selected, "EUR"))
    }

    @Test
    fun languageIsStoredAppliedAndSystemDefaultRestoresDeviceLocale() {
        openSettings()
        tap(s(R.string.settings_language))
        tap("Deutsch")
        // The choice applies at once to the activity's resources and to the JVM default locale.
        assertEquals("de", activity().resources.configuration.locales[0].language)
        assertEquals("de", Locale.getDefault().language)
        back()
        // Settings shows the chosen language's name, which is tapped again to reopen the picker.
        shown("Deutsch")
        tap("Deutsch")
        tap(s(R.string.lang_system_default))
        // System default puts back the locale captured when the test began.
        assertEquals(systemLocale, Locale.getDefault())
        assertEquals(systemLocale.language, activity().resources.configuration.locales[0].language)
    }

    @Test
    fun passcodeSetChangeBiometricAndOff() {
        openSettings()
        tap(s(R.string.settings_passcode))
        // Only one toggle exists before a passcode is set.
        compose.onNode(isToggleable()).performClick()
        shown(s(R.string.passcode_set))
        pin("1234")
        shown(s(R.string.passcode_confirm))
        pin("1235")
        // A confirmation that differs shows the mismatch error and restarts entry, so the next
        // line enters the code twice.
        shown(s(R.string.passcode_mismatch))
        pin("1234"); pin("1234")
        shown(s(R.string.passcode_change))
        assertTrue(PasscodeManager.isPasscodeEnabled(app))

        tap(s(R.string.passcode_change))
        shown(s(R.string.passcode_enter_current))
        // Changing the code first checks the current one. A wrong one shows an error and waits for
        // another try.
        pin("9999")
        shown(s(R.string.passcode_wrong))
        // The current code, then the new code, then its confirmation.
        pin("1234"); pin("5678"); pin("5678")
        assertTrue(PasscodeManager.verifyPasscode(app, "5678"))

        // With a passcode on, index 1 is the biometric toggle and index 0 is the passcode toggle.
        compose.onAllNodes(isToggleable())[1].performClick()
        assertTrue(PasscodeManager.isBiometricEnabled(app))
        compose.onAllNodes(isToggleable())[1].performClick()
        assertFalse(PasscodeManager.isBiometricEnabled(app))
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.waitForIdle()
        assertFalse(PasscodeManager.isPasscodeEnabled(app))
        // Turning the passcode off hides the option to change it.
        compose.onNodeWithText(s(R.string.passcode_change)).assertDoesNotExist()
    }

    @Test
    fun lockAtStartAsksForPinAndOffersBiometrics() {
        // Stored before launch so that the lock screen is the first thing shown.
        PasscodeManager.setPasscode(app, "2468")
        PasscodeManager.setBiometric(app, true)
        // Makes the shadowed BiometricManager report that biometrics can be used, so the app opens
        // a prompt by itself.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        launch()
        shown(s(R.string.passcode_enter))
        // Navigation stays hidden until the right code is entered.
        compose.onNodeWithText(s(R.string.nav_settings)).assertDoesNotExist()
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt())
        pin("1111")
        shown(s(R.string.passcode_wrong))
        pin("2468")
        shown(s(R.string.nav_settings))
    }

    // Robolectric's default screen: with a size qualifier a dialog holding a text field never
    // goes idle (robolectric/robolectric#8460), and the rename dialog is one.
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun categoriesAddRenameMergeArchiveRestoreDelete() {
        openSettings()
        tap(s(R.string.settings_categories))
        for (name in listOf("Coffee", "Tea", "Juice")) {
            // The add button's description is a literal here, not a resource string.
            tapDesc("Add category")
            compose.onNode(hasSetTextAction()).performTextInput(name)
            tap(s(R.string.action_save))
            shown(name)
        }
        // Renaming Tea to another category's name (in any case) merges it into that category.
        compose.onNode(hasContentDescription(s(R.string.action_edit)) and hasParent(hasText("Tea"))).performClick()
        shown(s(R.string.category_edit_title))
        // Leading and trailing spaces and a different case still match Coffee, so Tea merges into
        // it.
        compose.onNode(hasSetTextAction() and hasText("Tea")).performTextReplacement(" coffee ")
        tap(s(R.string.action_save))
        gone("Tea")
        // Exactly one node matches coffee ignoring case: Tea is gone and no second Coffee was
        // made.
        assertEquals(1, compose.onAllNodes(hasText("coffee", ignoreCase = true)).fetchSemanticsNodes().size)

        // The archived section header is shown in upper case.
        val archived = s(R.string.categories_archived).uppercase()
        compose.onNode(hasContentDescription(s(R.string.action_archive)) and hasParent(hasText("Juice"))).performClick()
        compose.waitForIdle()
        shown(archived)
        // Only Juice is archived, so there is exactly one restore button.
        tapDesc(s(R.string.action_restore))
        gone(archived)
        compose.onNode(hasContentDescription(s(R.string.action_archive)) and hasParent(hasText("Juice"))).performClick()
        shown(archived)
        // Delete is tapped on the archived Juice, and Coffee must remain.
        tapDesc(s(R.string.action_delete))
        gone("Juice")
        shown("Coffee")
    }

    @Test
    fun templatesAddEditDeleteWithConfirmation() {
        openSettings()
        tap(s(R.string.settings_templates))
        shown(s(R.string.templates_empty_title))
        tapDesc(s(R.string.templates_add))
        compose.onNode(hasSetTextAction() and hasText(s(R.string.templates_name_placeholder))).performTextInput("Lunch")
        compose.onNode(hasSetTextAction() and hasText(s(R.string.templates_amount_placeholder))).performTextInput("25")
        compose.onNode(hasSetTextAction() and hasText(s(R.string.templates_note_placeholder))).performTextInput("Cafe")
        // A category is created from inside the template form's picker and then chosen.
        tap(s(R.string.select_category))
        tap(s(R.string.category_new))
        compose.onNode(hasSetTextAction() and hasText(s(R.string.category_name_hint))).performTextInput("Snacks")
        tap(s(R.string.action_save))
        shown("Snacks")
        tap("Snacks")
        shown("Snacks")
        // The save button on the new template form carries the same label as the add action.
        tap(s(R.string.templates_add))
        shown("Lunch")
        shown("25")

        tap("Lunch")
        shown(s(R.string.templates_edit))
        compose.onNode(hasSetTextAction() and hasText("Lunch")).performTextReplacement("Dinner")
        tap(s(R.string.action_save))
        shown("Dinner")
        gone("Lunch")

        // With one template there is one delete button, and a dialog asks before removing it.
        tapDesc(s(R.string.action_delete))
        shown(s(R.string.templates_delete_msg))
        tap(s(R.string.action_delete))
        shown(s(R.string.templates_empty_title))
    }

    @Test
    fun importMapsColumnsReportsSkippedRowsKeepsLinksAndShowsFileErrors() {
        openSettings()
        tap(s(R.string.settings_import))
        tap(s(R.string.import_type_debts))
        tap(s(R.string.import_pick_file))
        val shadow = shadowOf(activity())
        val request = shadow.nextStartedActivityForResult
        // Answers the picker with a file Uri for debtsCsv.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(csv("d.csv", debtsCsv))))
        compose.waitForIdle()
        // Four data rows are detected; the header is not counted.
        shown(s(R.string.import_rows_detected, 4))
        // Auto-mapped: each header shows on its field; the note column is then unmapped by hand.
        compose.onNode(hasText("Person") and hasClickAction()).assertExists()
        compose.onNode(hasText("ParentTransactionId") and hasClickAction()).assertExists()
        // Opens the field choice for the Note column and unmaps it.
        compose.onNode(hasText("Note") and hasClickAction()).performClick()
        tap(s(R.string.import_not_mapped))
        compose.onNode(hasText(s(R.string.import_not_mapped)) and hasClickAction()).assertExists()
        tap(s(R.string.import_n_rows, 4))
        compose.waitUntil(5000) { compose.onAllNodesWithText(s(R.string.import_done_action)).fetchSemanticsNodes().isNotEmpty() }
        shown(s(R.string.import_success_rows, 2))
        shown(s(R.string.import_skipped_rows, 2))
        // Each skipped row is listed with its number, counting the header as row 1, and its cause:
        // row 4 has abc, and row 5 names parent t3.
        compose.onNode(hasText("4", substring = true) and hasText("abc", substring = true)).assertExists()
        compose.onNode(hasText("5", substring = true) and hasText("t3", substring = true)).assertExists()
        assertLinked(liveDebts())
        // With Note unmapped, both imported debts store an empty note rather than the CSV text.
        assertEquals(listOf("", ""), liveDebts().map { it.second })

        tap(s(R.string.import_done_action))
        tap(s(R.string.settings_import))
        tap(s(R.string.import_pick_file))
        // A second pick points at a file that does not exist, which must show the read error.
        val missing = shadow.nextStartedActivityForResult
        shadow.receiveResult(missing.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(app.cacheDir, "none.csv"))))
        compose.waitForIdle()
        compose.onNodeWithText("Could not read file", substring = true).assertExists()
    }

    @Test
    fun exportWritesCacheFileSharedThroughChooserAndImportsBack() {
        openSettings()
        importFile(R.string.import_type_debts, Uri.fromFile(csv("d.csv", debtsCsv)), 4)
        tap(s(R.string.import_done_action))
        // Notes of the imported debts, kept to compare after the round trip.
        val notes = liveDebts().map { it.second }.sorted()

        lateinit var shared: Uri
        // Each export opens a chooser. Debts come last, so shared ends up pointing at the debts
        // file.
        for (kind in listOf(R.string.export_expenses, R.string.export_all, R.string.export_debts)) {
            tap(s(R.string.settings_export))
            compose.onNode(hasText(s(kind)) and hasText(s(R.string.export_format_csv))).performClick()
            // The export finishes off the main thread, so the test waits for the chooser to start.
            compose.waitUntil(5000) { shadowOf(activity()).peekNextStartedActivity() != null }
            val chooser = shadowOf(activity()).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            @Suppress("DEPRECATION")
            shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra(Intent.EXTRA_STREAM)!!
            assertTrue(File(app.cacheDir, shared.lastPathSegment!!).exists())
        }
        assertEquals(s(R.string.export_success), ShadowToast.getTextOfLatestToast())
        val exported = File(app.cacheDir, shared.lastPathSegment!!)
        // The note with a comma and quotes is written back quoted, with its inner quotes doubled.
        assertTrue(exported.readText().contains("\"Lunch, \"\"big\"\"\""))

        tap(s(R.string.settings_erase))
        tap(s(R.string.erase_debts))
        tap(s(R.string.action_erase))
        eventually { liveDebts().isEmpty() }
        // Only the two good rows were exported, so the importer sees two rows and the parent link
        // must survive.
        importFile(R.string.import_type_debts, Uri.fromFile(exported), 2)
        shown(s(R.string.import_success_rows, 2))
        assertEquals(notes, liveDebts().map { it.second }.sorted())
        assertLinked(liveDebts())
    }

    @Test
    fun eraseDebtsAndExpensesEachAfterConfirmation() {
        openSettings()
        importFile(R.string.import_type_debts, Uri.fromFile(csv("d.csv", debtsCsv)), 4)
        tap(s(R.string.import_done_action))
        importFile(R.string.import_type_expenses, Uri.fromFile(csv("e.csv", "Date,Amount,Currency,Category,Note\n2024-05-01,12.5,USD,Food,x\n")), 1)
        tap(s(R.string.import_done_action))
        assertEquals(1, liveExpenses().size)

        tap(s(R.string.settings_erase))
        tap(s(R.string.erase_debts))
        shown(s(R.string.erase_debts_msg))
        // Cancel leaves both debts in place.
        tap(s(R.string.action_cancel))
        assertEquals(2, liveDebts().size)
        tap(s(R.string.settings_erase))
        tap(s(R.string.erase_debts))
        tap(s(R.string.action_erase))
        eventually { liveDebts().isEmpty() }
        // Erasing debts leaves the expense alone.
        assertEquals(1, liveExpenses().size)

        tap(s(R.string.settings_erase))
        tap(s(R.string.erase_expenses))
        shown(s(R.string.erase_expenses_msg))
        tap(s(R.string.action_erase))
        eventually { liveExpenses().isEmpty() }
    }

    @Test
    fun rowsFollowEntitlementAndLockedRowsOpenPremium() {
        // Default (no trial end stored): a trial with every feature.
        openSettings()
        val locked = s(R.string.premium_locked)
        // If the locked label and the premium title are the same text, the premium row itself
        // matches once. That one match is the baseline count.
        val premiumRow = if (locked == s(R.string.premium_title)) 1 else 0
        compose.onAllNodesWithText(locked).assertCountEquals(premiumRow)
        // A trial that has ended locks export, import, passcode and Drive sync.
        runIdling { EntitlementRepository(app).setTrialEnd(Date(System.currentTimeMillis() - 86_400_000L)) }
        // Exactly four more rows now show the locked label.
        eventually { count(locked) == premiumRow + 4 }
        tap(s(R.string.settings_passcode))
        shown(s(R.string.premium_status_free))
        // The locked passcode screen shows the free status instead of the enable switch.
        compose.onNodeWithText(s(R.string.passcode_enable)).assertDoesNotExist()
        back()
        tap(s(R.string.settings_export))
        // Export opens the premium status rather than its own screen.
        compose.onNodeWithText(s(R.string.export_title)).assertDoesNotExist()
        shown(s(R.string.premium_status_free))
    }

    @Test
    fun driveBackupAndTermsOpenFromSettings() {
        openSettings()
        tap(s(R.string.settings_drive_sync))
        shown(s(R.string.drive_not_signed_in))
        tap(s(R.string.drive_sign_in))
        // Sign-in shows a setup message, which OK dismisses.
        shown(s(R.string.drive_setup_msg))
        tap(s(R.string.action_ok))
        compose.onNodeWithText(s(R.string.drive_setup_msg)).assertDoesNotExist()
        tap(s(R.string.drive_backup_now))
        shown(s(R.string.drive_coming_soon_msg))
        tap(s(R.string.action_ok))
        // The back arrow's description is a literal. Terms then opens from Settings.
        tapDesc("Back")
        tap(s(R.string.settings_terms))
        shown("Privacy")
    }
}
