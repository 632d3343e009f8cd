/*
 * Drives the debts screens of MainActivity under Robolectric the way a user would: each test seeds
 * data through the app's own view models, then clicks, types and swipes Compose semantics nodes
 * and checks the text that appears. The small helpers share one pattern: act on the first matching
 * node, call waitForIdle, then poll with a five-second waitUntil until the expected text shows or
 * goes. The seed helper writes a person through AddPersonViewModel, waits for DebtsViewModel to
 * list it, and then adds transactions through a PersonDetailViewModel built for that person's id.
 * Most checks compare screen text against locale-formatted amounts from amt.
 */
package com.example.debtinex.debts

import com.example.debtinex.runIdling
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.core.os.bundleOf
import androidx.lifecycle.SAVED_STATE_REGISTRY_OWNER_KEY
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.VIEW_MODEL_STORE_OWNER_KEY
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.MutableCreationExtras
import com.example.debtinex.MainActivity
import com.example.debtinex.R
import com.example.debtinex.data.entitlement.EntitlementRepository
import com.example.debtinex.data.model.Currency
import com.example.debtinex.data.model.TransactionType
import com.example.debtinex.ui.viewmodel.AddPersonViewModel
import com.example.debtinex.ui.viewmodel.DebtsViewModel
import com.example.debtinex.ui.viewmodel.PersonDetailViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.math.BigDecimal
import java.text.DateFormat
import java.text.NumberFormat
import java.time.Duration
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import kotlin.math.abs

/** Each debts job, run through MainActivity as a user would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
// The entitlement store lives as long as the process: the test that ends the trial runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class DebtsJobsTest {
    /**
     * The rule launches MainActivity before each test, so every test starts from the app's first
     * screen.
     */
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * This is a getter, so each use reads the rule's current activity instead of one captured at
     * construction.
     */
    private val act get() = compose.activity
    private fun s(id: Int) = act.getString(id)
    /**
     * Groups digits with the default locale and appends the currency's symbol after a space. For
     * example, amt(1000) in an English locale gives "1,000", a space, then
     * Currency.symbolFor("USD").
     */
    private fun amt(n: Int, code: String = "USD") = "${NumberFormat.getNumberInstance().format(n)} ${Currency.symbolFor(code)}"
    /**
     * Checks presence without failing. It matches whole text on the merged tree, so a label that
     * only contains t does not count.
     */
    private fun has(t: String) = compose.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()
    /**
     * waitUntil throws once 5000 ms pass without the text, which is how most expectations fail.
     */
    private fun see(t: String) = compose.waitUntil(5000) { has(t) }
    /**
     * Clicks only the first match in tree order, so with duplicate labels the earliest node wins.
     */
    private fun tap(t: String) { compose.onAllNodesWithText(t)[0].performClick(); compose.waitForIdle() }
    /**
     * Limits the match to nodes inside a dialog, so a dialog's Delete button is picked over a row
     * action with the same label.
     */
    private fun inDialog(t: String) { compose.onNode(hasText(t) and hasAnyAncestor(isDialog())).performClick(); compose.waitForIdle() }
    /**
     * Text inputs are addressed by their order in the semantics tree. For example, on the people
     * list index 0 is the search box, and in the transaction sheet 0 is the amount and 1 the note.
     */
    private fun field(i: Int) = compose.onAllNodes(hasSetTextAction())[i]
    /** Swipes the row showing [row] open and taps the [action] it reveals. */
    private fun swipeTap(row: String, action: String) {
        val node = compose.onAllNodesWithText(row)[0].apply { performTouchInput { swipeLeft() } }
        compose.waitForIdle()
        // After the swipe, the row's vertical centre identifies which revealed action belongs to
        // it.
        val y = node.fetchSemanticsNode().boundsInRoot.center.y
        // Several rows may reveal the same action label, so only the one whose bounds straddle the
        // row's centre is kept. With a centre at y=300, an action spanning 280..320 matches and
        // one at 380..420 does not.
        compose.onAllNodesWithText(action).filter(SemanticsMatcher("beside $row") { it.boundsInRoot.top < y && it.boundsInRoot.bottom > y })[0].performClick()
        compose.waitForIdle()
    }
    /**
     * Idling before each check lets recomposition and main-thread callbacks progress between
     * polls.
     */
    private fun until(cond: () -> Boolean) = compose.waitUntil(5000) { compose.waitForIdle(); cond() }
    private fun await(job: Job) = until { job.isCompleted }
    /**
     * Matches nodes with neither text nor a content description. Combined with hasClickAction,
     * this finds the unlabelled icon buttons.
     */
    private val bare = SemanticsMatcher("unlabelled") {
        SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
    }

    /** Stores a person and root transactions (positive lends, negative borrows, note "<code><amount>"). */
    private fun seed(name: String, currencies: List<String>, vararg txs: Pair<Int, String>): UUID {
        // addPerson returns a Job, and waiting on it makes sure the person is stored before the
        // list is read.
        await(ViewModelProvider(act)[AddPersonViewModel::class.java].addPerson(name, currencies) {})
        val debts = ViewModelProvider(act)[DebtsViewModel::class.java]
        // Collecting keeps people.value following the database while the test polls it. The
        // collection lasts as long as the view model's scope.
        debts.viewModelScope.launch { debts.people.collect {} }
        until { debts.people.value.any { it.name == name } }
        // The until above guarantees a match. If names are duplicated, the first listed person is
        // used.
        val id = debts.people.value.first { it.name == name }.id
        // These extras give the default factory what a SavedStateHandle needs, including the
        // personId argument the detail view model reads.
        val extras = MutableCreationExtras().apply {
            set(SAVED_STATE_REGISTRY_OWNER_KEY, act); set(VIEW_MODEL_STORE_OWNER_KEY, act)
            set(DEFAULT_ARGS_KEY, bundleOf("personId" to id.toString()))
        }
        // Keying by name gives each seeded person a separate PersonDetailViewModel in the activity
        // store instead of reusing the first one created.
        val vm = ViewModelProvider.create(act.viewModelStore, act.defaultViewModelProviderFactory, extras)[name, PersonDetailViewModel::class]
        // The sign picks the type and the absolute value is the amount. For example, -75 to "USD"
        // stores a BORROW of 75 noted "USD75", and tests later tap rows by such notes.
        txs.forEach { (n, code) ->
            await(vm.addTransaction(BigDecimal(abs(n)), if (n > 0) TransactionType.LEND else TransactionType.BORROW, "$code${abs(n)}", Date(), code))
        }
        return id
    }

    /**
     * All is selected first so that people with no open balance are listed too.
     */
    private fun openPerson(name: String) { tap(s(R.string.filter_all)); see(name); tap(name) }

    /** Types into the open transaction sheet and saves it. */
    private fun saveTx(amount: String, note: String? = null) {
        // The amount is replaced outright, while the note is appended to whatever the field holds.
        field(0).performTextReplacement(amount)
        note?.let { field(1).performTextInput(it) }
        tap(s(R.string.action_save))
    }

    @Test
    fun peopleWithBalancesSearchActiveFilterTotalsAndEmptyState() {
        see(s(R.string.debts_empty_title))
        seed("Ann", listOf("USD"), 100 to "USD", -10 to "USD")
        seed("Dan", listOf("USD"), 30 to "USD")
        seed("Bob", listOf("USD", "EUR"), -75 to "USD", 20 to "EUR")
        seed("Cid", listOf("USD"))
        see("Ann")
        // Balances are net per person and currency. Ann shows 100 − 10 = 90, Dan 30, and Bob 75 in
        // USD and 20 in EUR.
        listOf("Dan", "Bob", amt(90), amt(30), amt(75), amt(20, "EUR")).forEach { assertTrue(it, has(it)) }
        assertTrue("Active hides the settled person", !has("Cid"))
        // Totals: lent and borrowed per currency, each under its own column.
        fun left(t: String) = compose.onNodeWithText(t).fetchSemanticsNode().boundsInRoot.left
        // Totals sum lends and borrows separately rather than netting them. Lent is 100 + 30 = 130
        // and borrowed is 10 + 75 = 85, each within 1 px of its column heading.
        assertEquals(left(s(R.string.summary_they_owe)), left(amt(130)), 1f)
        assertEquals(left(s(R.string.summary_you_owe)), left(amt(85)), 1f)
        tap(s(R.string.filter_all))
        see("Cid")
        // "an" matches both "Ann" and "Dan" but not Bob or Cid, so the search ignores case and
        // matches substrings.
        field(0).performTextInput("an")
        compose.waitForIdle()
        assertTrue(has("Ann") && has("Dan") && !has("Bob") && !has("Cid"))
        field(0).performTextReplacement("zz")
        // A search with no hits shows its own message rather than the empty-state title.
        see(s(R.string.no_results))
    }

    @Test
    fun addPersonNeedsNameAndCurrency() {
        tap(s(R.string.filter_all))
        compose.onNodeWithContentDescription(s(R.string.action_add)).performClick()
        see(s(R.string.add_person_title))
        val save = compose.onNodeWithText(s(R.string.action_save))
        // Field 1 is the currency search. Picking US Dollar alone still leaves Save disabled
        // because there is no name.
        field(1).performTextInput("USD")
        tap("US Dollar")
        save.assertIsNotEnabled()
        // A name of only spaces keeps Save disabled.
        field(0).performTextInput("   ")
        save.assertIsNotEnabled()
        field(0).performTextReplacement("Ines")
        save.assertIsEnabled()
        // A user takes a while: the Debts tab's people flow stops (5 s without a subscriber) and comes
        // back with its last list. Then back on the Debts tab frame by frame with Room answering between
        // frames, as on a device: the list grows while it shows and can be measured before it recomposes.
        fun saveAndSee(vararg names: String) {
            // Advancing the main looper six seconds passes the five-second subscriber timeout
            // described above.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
            // With autoAdvance off, frames move only when advanced by hand. The sleeps and looper
            // idling between frames give the database time to answer.
            compose.mainClock.autoAdvance = false
            compose.onNodeWithText(s(R.string.action_save)).performClick()
            // 60 frames of about 16 ms each cover roughly one second of frame time.
            repeat(60) {
                compose.mainClock.advanceTimeByFrame()
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            }
            compose.mainClock.autoAdvance = true
            compose.waitUntil(5000) { !has(s(R.string.add_person_title)) }
            names.forEach(::see)
        }
        saveAndSee("Ines")
        // A second person with All on.
        compose.onNodeWithContentDescription(s(R.string.action_add)).performClick()
        see(s(R.string.add_person_title))
        field(0).performTextReplacement("Jon")
        saveAndSee("Jon", "Ines")
    }

    @Test
    fun personDetailBalancesLendBorrowOpenEditDelete() {
        // The default zone is saved so the finally block can restore it. A zone west of UTC makes
        // a UTC-midnight date fall on the previous local day.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"))
        try {
            seed("Ann", listOf("USD", "EUR"))
            openPerson("Ann")
            see(s(R.string.balance_total)); assertTrue(has(amt(0)))
            tap(s(R.string.tx_lend))
            assertTrue("sheet buttons have labels", has(s(R.string.action_cancel)) && has(s(R.string.action_save)))
            // The date picker's OK keeps the local day, also west of UTC.
            val today = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date())
            tap(today); tap(s(R.string.action_ok))
            // Entered as "100.0.0", the amount ends up as 100, as the next assertion checks.
            saveTx("100.0.0", "dinner")
            see("dinner"); assertTrue(has(amt(100)) && has(s(R.string.summary_they_owe)) && has(today))
            tap(s(R.string.tx_borrow)); saveTx("30", "cash")
            // 100 lent minus 30 borrowed leaves 70.
            see("cash"); assertTrue(has(amt(70)))
            // The EUR tab shows its own zero balance and an empty list, so transactions are filed
            // per currency.
            tap("EUR"); see(amt(0, "EUR")); assertTrue(has(s(R.string.tx_no_transactions)))
            tap("USD"); see("dinner")
            tap("dinner"); see(s(R.string.tx_total)); tap(s(R.string.action_back)); see("cash")
            swipeTap("dinner", s(R.string.action_edit))
            // Raising dinner to 120 gives 120 − 30 = 90.
            see(s(R.string.tx_edit_title)); saveTx("120")
            see(amt(90))
            swipeTap("cash", s(R.string.action_delete))
            see(s(R.string.delete_tx_title)); inDialog(s(R.string.action_delete))
            // Deleting the 30 borrow leaves only the 120 lend.
            see(amt(120)); compose.waitUntil(5000) { !has("cash") }
            // A currency picked in the sheet files the borrow under that currency.
            tap(s(R.string.tx_borrow)); compose.onAllNodesWithText("EUR").onLast().performClick(); saveTx("5", "tea")
            assertTrue(!has("tea")); tap("EUR"); see("tea"); assertTrue(has(amt(5, "EUR")) && has(s(R.string.summary_you_owe)))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun transactionDetailMorePartialPayEditDeleteChild() {
        seed("Ann", listOf("USD"), 100 to "USD")
        // Seeded notes are "<code><amount>", so this opens the 100 USD lend.
        openPerson("Ann"); tap("USD100")
        see(s(R.string.tx_total))
        assertTrue(has(s(R.string.field_date)) && has(s(R.string.tx_lend)) && has(s(R.string.tx_no_related)))
        // The 100 appears twice on the detail screen.
        assertEquals(2, compose.onAllNodesWithText(amt(100)).fetchSemanticsNodes().size)
        tap(s(R.string.tx_lend_more)); saveTx("50")
        // Lending 50 more on the root makes 150, shown twice, while the child row shows 50.
        see(amt(50)); assertEquals(2, compose.onAllNodesWithText(amt(150)).fetchSemanticsNodes().size)
        tap(s(R.string.tx_partially_pay))
        // The cap for a partial payment equals the current total of 150, so 200 leaves Save
        // disabled.
        assertTrue(has("Max: 150 ${Currency.symbolFor("USD")}"))
        field(0).performTextReplacement("200")
        compose.onNodeWithText(s(R.string.action_save)).assertIsNotEnabled()
        // Paying 40 leaves 150 − 40 = 110.
        saveTx("40")
        see(amt(110)); assertTrue(has(amt(40)))
        // Editing the payment to 60 gives 150 − 60 = 90.
        swipeTap(amt(40), s(R.string.action_edit)); saveTx("60")
        see(amt(90))
        // Deleting the 50 child leaves 100 − 60 = 40.
        swipeTap(amt(50), s(R.string.action_delete)); inDialog(s(R.string.action_delete))
        see(amt(40)); compose.waitUntil(5000) { !has(amt(50)) }
    }

    @Test
    fun editPersonNameAndCurrenciesUsedOneLocked() {
        seed("Ann", listOf("USD", "EUR"), 100 to "USD")
        openPerson("Ann")
        compose.onNodeWithContentDescription(s(R.string.action_edit)).performClick()
        // USD already has a transaction, so the edit screen warns that some currencies are locked.
        see(s(R.string.currencies_locked_warning))
        field(1).performTextInput("U")
        // Euro is toggled off while USD, which is locked, stays selected, so only USD remains.
        tap("US Dollar"); tap("Euro")
        assertTrue(has(act.getString(R.string.currencies_selected, "USD")))
        field(0).performTextReplacement("Anna")
        tap(s(R.string.action_save))
        see("Anna"); assertTrue(!has("EUR"))
    }

    @Test
    fun archiveRestoreAndDeleteWithItsTransactions() {
        // A 10 lend and a 10 borrow net to zero for Zed.
        seed("Zed", listOf("USD"), 10 to "USD", -10 to "USD")
        tap(s(R.string.filter_all)); see("Zed")
        // The row can be swiped once Room has reported the settling borrow too.
        fun archive() { see(s(R.string.action_archive)); swipeTap("Zed", s(R.string.action_archive)); compose.waitUntil(5000) { !has("Zed") } }
        fun openArchive() { tap(s(R.string.nav_settings)); tap(s(R.string.settings_archive)); see("Zed") }
        archive(); openArchive()
        tap(s(R.string.action_restore)); see(s(R.string.archive_empty))
        // Requiring a click action picks the bottom-bar Debts item rather than any title with the
        // same text.
        tap(s(R.string.action_back)); compose.onNode(hasText(s(R.string.nav_debts)) and hasClickAction()).performClick()
        see("Zed")
        archive(); openArchive()
        tap(s(R.string.action_delete)); see(s(R.string.delete_person_title)); inDialog(s(R.string.action_delete))
        see(s(R.string.archive_empty))
        // The app's database file is opened read-only to count rows directly, bypassing the UI.
        val db = SQLiteDatabase.openDatabase(act.getDatabasePath("debtinex.db").path, null, SQLiteDatabase.OPEN_READONLY)
        db.rawQuery("SELECT COUNT(*) FROM `transaction` WHERE deleted_at IS NULL", null).use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
        db.close()
    }

    @Test
    fun reminderSchedulesNotifiesAndClears() {
        seed("Ann", listOf("USD"))
        openPerson("Ann")
        tap(s(R.string.reminder_set_notification)); tap(s(R.string.action_set))
        val alarms = shadowOf(act.getSystemService(AlarmManager::class.java))
        // single() fails unless exactly one alarm was scheduled.
        val alarm = alarms.scheduledAlarms.single()
        // The screen shows the alarm time in medium date and short time style, so the same format
        // finds it.
        val shown = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(alarm.triggerAtTime))
        see(shown)
        // Sending the alarm's PendingIntent imitates it firing. Idling the main looper lets the
        // resulting notification be posted.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val note = shadowOf(act.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Reminder: Ann", note.extras.getString("android.title"))
        // The unlabelled clickable inside the reminder row clears it, which must also cancel the
        // scheduled alarm.
        compose.onNode(bare and hasClickAction() and hasAnyAncestor(hasText(shown))).performClick(); compose.waitForIdle()
        see(s(R.string.reminder_set_notification))
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    @Config(shadows = [PdfDocumentNatives::class, PdfPageNatives::class])
    fun pdfExportsShareRealFilesThroughFileProvider() {
        seed("Ann", listOf("USD"), 100 to "USD")
        openPerson("Ann")
        fun exportAndCheck(prefix: String, title: String) {
            compose.onAllNodes(bare and hasClickAction())[0].performClick()
            var chooser: Intent? = null
            // Waits up to ten seconds for the share chooser. nextStartedActivity returns each
            // started intent only once.
            compose.waitUntil(10000) { compose.waitForIdle(); chooser = shadowOf(act).nextStartedActivity; chooser != null }
            assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
            // The chooser wraps the share intent, whose EXTRA_STREAM is the exported file's
            // content URI.
            @Suppress("DEPRECATION") val uri = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            assertEquals("content://com.example.debtinex.fileprovider", "${uri.scheme}://${uri.authority}")
            // The URI's last segment is looked up in cacheDir, so the provider must serve the file
            // under that name from there.
            val file = File(act.cacheDir, uri.lastPathSegment!!)
            assertTrue(file.name.startsWith(prefix))
            // ISO_8859_1 maps each byte to one char, so the text operators written by
            // PdfDocumentNatives can be searched as strings.
            val pdf = file.readBytes().toString(Charsets.ISO_8859_1)
            assertTrue(pdf.startsWith("%PDF") && "($title)" in pdf && "(Person: Ann)" in pdf)
        }
        exportAndCheck("debt_Ann_", "Debt Report")
        tap("USD100"); see(s(R.string.tx_total))
        exportAndCheck("tx_Ann_", "Transaction Detail")
    }

    @Test
    fun trialEnded_debtSummaryLocksAndLeadsToPremium() {
        val context = act.applicationContext
        // A trial end at Date(1000), shortly after the epoch, is in the past. runIdling keeps the
        // DataStore write from deadlocking against the main thread.
        runIdling { EntitlementRepository(context).setTrialEnd(Date(1000)) }
        see(s(R.string.summary_locked_body))
        tap(s(R.string.premium_upgrade))
        see(s(R.string.premium_title))
    }
}
