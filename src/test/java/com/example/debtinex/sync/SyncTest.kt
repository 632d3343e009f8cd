/*
 * Exercises sign-in, entitlements and cloud sync against a DebtinexStandIn HTTP server. Each test
 * starts one fresh and names it through the debtinex.api.url system property. Session, entitlement
 * and sync-cursor stores are shared DataStores, so they are cleared before and after every test.
 * UI tests work through the activity from createAndroidComposeRule. Engine tests build Install
 * objects that each own a Room database but take turns in the one set of stores, swapping their
 * session and cursors in through run. waitFor drives the main looper while network and database
 * work finishes on other threads.
 */
package com.example.debtinex.sync

import com.example.debtinex.runIdling
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.Lifecycle
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.debtinex.MainActivity
import com.example.debtinex.R
import com.example.debtinex.data.db.AppDatabase
import com.example.debtinex.data.db.entity.ExpenseCategoryEntity
import com.example.debtinex.data.db.entity.ExpenseEntity
import com.example.debtinex.data.db.entity.ExpenseTemplateEntity
import com.example.debtinex.data.db.entity.PersonEntity
import com.example.debtinex.data.db.entity.TransactionEntity
import com.example.debtinex.data.entitlement.EntitlementRepository
import com.example.debtinex.data.entitlement.Tier
import com.example.debtinex.data.entitlement.entitlementStore
import com.example.debtinex.data.model.ExpenseCategory
import com.example.debtinex.data.model.TransactionType
import com.example.debtinex.data.remote.DebtinexApi
import com.example.debtinex.data.repository.ExpenseCategoryRepository
import com.example.debtinex.data.repository.TransactionRepository
import com.example.debtinex.data.session.SessionRepository
import com.example.debtinex.data.sync.SyncClock
import com.example.debtinex.data.sync.SyncEngine
import com.example.debtinex.data.sync.SyncMappers
import com.example.debtinex.data.sync.SyncStore
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.json.JSONArray
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.DebtinexStandIn

/**
 * Account, premium and cloud sync against the stand-in server in stubs/, started here on
 * a loopback port. The licence side of the stand-in always refuses: every test runs on the default
 * trial (no stored trial end) or behind a past trial end (FREE).
 */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    private lateinit var server: DebtinexStandIn
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Built once per test instance; apiAndSessionReachTheConfiguredServer expects it to follow a
     * changed URL property on the very next call.
     */
    private val api = DebtinexApi()
    // The stores are process-wide DataStores, so these share state with the Hilt-built ones.
    private val session get() = SessionRepository(context)
    private val entitlements get() = EntitlementRepository(context)
    private val store get() = SyncStore(context)

    @Before fun start() {
        // Port 0 leaves the choice of a free port to the system, and url() reports the result. The
        // tests expect pulls to come back in pages of three.
        server = DebtinexStandIn(0, 3)
        // Set before any API call so that every request goes to this server.
        System.setProperty("debtinex.api.url", server.url())
        reset()
    }

    @After fun stop() {
        reset()
        System.clearProperty("debtinex.api.url")
        server.stop()
    }

    /**
     * Runs before and after each test, leaving the app signed out, its cursors back to a full
     * resync, and no stored trial end or entitlement token.
     */
    private fun reset() = runIdling {
        session.clear()
        store.resetForFullResync()
        context.entitlementStore.edit { it.clear() }
    }

    private fun text(id: Int) = compose.activity.getString(id)

    /** What the browser does with the sign-in link. */
    private fun open(link: String) =
        (URL(link).openConnection() as HttpURLConnection).run { responseCode.also { disconnect() } }

    /**
     * The account parameter decides which account the opened link signs in. The link must be
     * opened before pollLogin, which returns null until then.
     */
    private suspend fun signIn(account: String): String {
        val start = api.startLogin("device")!!
        open(start.deepLink + "&account=" + account)
        return api.pollLogin(start.nonce)!!.token
    }

    /** Runs the main looper (and its clock) until [done], while IO work finishes on other threads. */
    private fun waitFor(done: () -> Boolean) {
        // Up to 200 rounds, each advancing the main looper's clock by 100 ms and sleeping 20 ms of
        // real time for the IO threads.
        repeat(200) {
            if (done()) return
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            compose.waitForIdle()
            Thread.sleep(20)
        }
        // Checks once more, so a condition met during the last round still passes.
        assertTrue("condition not reached", done())
    }

    /**
     * Matches nodes with no text at all, such as icon-only buttons.
     */
    private val noText = SemanticsMatcher("has no text") { SemanticsProperties.Text !in it.config }

    @Test
    fun apiAndSessionReachTheConfiguredServer() = runBlocking {
        val start = api.startLogin("device")!!
        assertTrue(start.deepLink.endsWith("/login?nonce=" + start.nonce))
        assertNull(api.pollLogin(start.nonce)) // link not opened yet
        // Opening the link is what lets the next poll return a token.
        assertEquals(200, open(start.deepLink))
        val token = api.pollLogin(start.nonce)!!.token
        session.store(token)
        assertEquals(token, session.token())
        session.clear()
        assertNull(session.token())
        assertNull(api.pollLogin(start.nonce)) // a nonce gives one session
        // An unknown session gets null, not an exception.
        assertNull(api.syncPull("no-such-session", 0))
        // Nothing listens on port 1, so the call fails and returns null.
        System.setProperty("debtinex.api.url", "http://127.0.0.1:1")
        assertNull(api.startLogin("device"))
    }

    @Test
    fun standInSyncsPerAccountPagesAndRefusesLicences() = runBlocking {
        val alice = signIn("alice")
        val bob = signIn("bob")
        // Four new people in wire form, none of which is rejected.
        val rows = (1..4).map { SyncMappers.toWire(PersonEntity(name = "P$it")) }
        assertEquals(0, api.syncPush(alice, rows)!!.getJSONArray("rejected").length())

        val page1 = api.syncPull(alice, 0)!!
        // The cursor from the first page resumes the pull. The first page has 3 rows; the second
        // has the remaining 1 and has_more false.
        val page2 = api.syncPull(alice, page1.getLong("cursor"))!!
        assertEquals(3, page1.getJSONArray("changes").length())
        assertTrue(page1.getBoolean("has_more"))
        assertEquals(false, page2.getBoolean("has_more"))
        val pulled = (page1.getJSONArray("changes").let { a -> (0 until a.length()).map { a.getJSONObject(it) } } +
            page2.getJSONArray("changes").let { a -> (0 until a.length()).map { a.getJSONObject(it) } })
        // Both pages together give all four ids in push order.
        assertEquals(rows.map { it.getString("id") }, pulled.map { it.getString("id") })
        assertEquals("P1", SyncMappers.personFrom(pulled[0])!!.name)
        // Bob's account sees none of Alice's rows.
        assertEquals(0, api.syncPull(bob, 0)!!.getJSONArray("changes").length())

        // An older version of a stored row is turned down; the stored one comes back.
        val stale = SyncMappers.toWire(SyncMappers.personFrom(rows[0])!!.copy(name = "old", updatedAt = Date(0)))
        val answer = api.syncPush(alice, listOf(stale))!!
        assertEquals(rows[0].getString("id"), answer.getJSONArray("rejected").getJSONObject(0).getString("id"))
        assertEquals("P1", answer.getJSONArray("authoritative").getJSONObject(0).getString("name"))

        // The licence endpoints refuse, so both calls come back null.
        assertNull(api.fetchEntitlement(alice))
        assertNull(api.registerDevice("device", "2.0.2", "en"))
    }

    @Test
    fun premiumScreenShowsStatusUpgradesSignsInAndOut() {
        // The shadowed application records the activities that the screens start.
        val app = shadowOf(compose.activity.application)
        runBlocking {
            // Another install of the "demo" account already synced a person with a debt; a bad
            // entitlement token is stored (it verifies to nothing) so sign-out can be seen to clear it.
            val ann = PersonEntity(name = "Ann")
            val lent = TransactionEntity(personId = ann.id, amount = BigDecimal.TEN, type = TransactionType.LEND)
            // Two rows are pushed for the demo account before this install signs in.
            api.syncPush(signIn("demo"), listOf(SyncMappers.toWire(ann), SyncMappers.toWire(lent)))
            entitlements.store("not.a.token")
        }
        compose.onNodeWithText(text(R.string.nav_settings)).performClick()
        compose.onAllNodesWithText(text(R.string.premium_title)).filterToOne(hasClickAction()).performClick()
        compose.onNodeWithText(text(R.string.premium_title)).assertExists()
        // With no trial end stored, the screen shows the trial-unknown status.
        compose.onNodeWithText(text(R.string.premium_status_trial_unknown)).assertExists()

        compose.onNodeWithText(text(R.string.premium_upgrade)).performClick()
        // Upgrade starts an external VIEW intent.
        val upgrade = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, upgrade.action)
        assertEquals("https://t.me/samplebot?start=premium", upgrade.dataString)

        compose.onNodeWithText(text(R.string.premium_sign_in)).performClick()
        var login: Intent? = null
        // The login link is started after an asynchronous request, so the test polls for it.
        waitFor { login = app.nextStartedActivity; login != null }
        assertEquals(Intent.ACTION_VIEW, login!!.action)
        // Opening the link as a browser would lets the app's next poll sign it in.
        assertEquals(200, open(login!!.dataString!!))
        waitFor { compose.onAllNodesWithText(text(R.string.premium_sign_out)).fetchSemanticsNodes().isNotEmpty() }
        assertNotNull(runIdling { session.token() })
        // lastSyncedAt moves past the epoch once the sync after sign-in finishes.
        waitFor { runIdling { store.lastSyncedAt().time > 0 } }

        compose.onNodeWithText(text(R.string.premium_sign_out)).performClick()
        waitFor { compose.onAllNodesWithText(text(R.string.premium_sign_in)).fetchSemanticsNodes().isNotEmpty() }
        runBlocking {
            assertNull(session.token())
            // Sign-out also removes the stored entitlement token.
            assertNull(context.entitlementStore.data.first()[stringPreferencesKey("entitlement_token")])
        }

        compose.onNodeWithContentDescription("Back").performClick()
        // After going back, the sign-in action is no longer on screen.
        compose.onNodeWithText(text(R.string.premium_sign_in)).assertDoesNotExist()
        // The sync after sign-in pulled the account's person into this install.
        compose.onNodeWithText(text(R.string.nav_debts)).performClick()
        compose.onNodeWithText("Ann").assertExists()
    }

    /** One install: its own database file; its session and sync cursors are swapped into the shared stores while it runs. */
    private inner class Install(name: String) {
        /**
         * A separate database file per name, so two installs keep separate rows on one device.
         */
        val db = Room.databaseBuilder(context, AppDatabase::class.java, name).build()
        /**
         * The engine shares api, session, entitlements and store with every other Install, so only
         * one Install may be inside run at a time.
         */
        val engine = SyncEngine(
            api, session, entitlements, store,
            db.personDao(), db.transactionDao(), db.expenseDao(), db.expenseCategoryDao(), db.expenseTemplateDao(),
        )
        /**
         * This install's own session token, cursor and pushed-through mark, kept while another
         * install runs.
         */
        private var token: String? = null
        private var cursor = 0L
        private var pushed = Date(0)

        suspend fun signInAs(account: String) {
            token = signIn(account).also { session.store(it) }
        }

        fun <T> run(block: suspend Install.() -> T): T = runBlocking {
            // Clears the shared sync state, then loads this install's cursor and pushed mark
            // before the block runs.
            store.resetForFullResync()
            store.setCursor(cursor)
            store.setPushedThrough(pushed)
            // Without a token the shared session is cleared, so a previous install's sign-in does
            // not carry over.
            token?.let { session.store(it) } ?: session.clear()
            // After the block, the cursor and mark it moved are saved back for the next run.
            block().also {
                cursor = store.cursor()
                pushed = store.pushedThrough()
            }
        }
    }

    @Test
    fun rowsAndDeletionsTravelBetweenInstallsOfOneAccount() {
        val a = Install("install-a.db")
        val b = Install("install-b.db")
        val person = PersonEntity(name = "Bob")
        val category = ExpenseCategoryEntity(name = "Food", icon = "more_horiz")
        val transaction = TransactionEntity(personId = person.id, amount = BigDecimal("12.50"), type = TransactionType.entries.first())
        val expense = ExpenseEntity(amount = BigDecimal("3.20"), categoryId = category.id)
        val template = ExpenseTemplateEntity(name = "Lunch", categoryId = category.id)
        a.run {
            signInAs("alice")
            db.personDao().insert(person)
            db.transactionDao().insert(transaction)
            db.expenseCategoryDao().insert(category)
            db.expenseDao().insert(expense)
            db.expenseTemplateDao().insert(template)
            engine.sync()
        }
        // Person, transaction, category, expense and template make five rows.
        assertEquals(5, server.rows("alice").size)
        b.run {
            signInAs("alice")
            engine.sync() // pulls two pages of three
            assertEquals("Bob", db.personDao().getAllActive().first().single().name)
            // compareTo ignores scale, unlike equals on BigDecimal.
            assertEquals(0, BigDecimal("12.50").compareTo(db.transactionDao().getById(transaction.id)!!.amount))
            assertEquals("Food", db.expenseCategoryDao().getById(category.id)!!.name)
            assertEquals(category.id, db.expenseDao().getById(expense.id)!!.categoryId)
            assertEquals("Lunch", db.expenseTemplateDao().getById(template.id)!!.name)
            // The soft delete stamps deletedAt with SyncClock's time, and the next sync pushes it.
            db.expenseDao().softDelete(expense.id, SyncClock.now())
            engine.sync()
        }
        // optString turns a JSON null into the text "null", which takeIf filters out.
        assertNotNull(server.rows("alice").single { it.getString("id") == expense.id.toString() }.optString("deleted_at").takeIf { it != "null" })
        a.run {
            engine.sync()
            // getAll leaves out the soft-deleted expense, while getById still returns it with
            // deletedAt set.
            assertTrue(db.expenseDao().getAll().first().isEmpty())
            assertNotNull(db.expenseDao().getById(expense.id)!!.deletedAt)
        }
        a.db.close()
        b.db.close()
    }

    @Test
    fun mergedCategoriesAndAddedTransactionsReachTheServer() {
        val a = Install("install-edits.db")
        val person = PersonEntity(name = "Eve")
        val food = ExpenseCategoryEntity(name = "Food", icon = "more_horiz")
        val meals = ExpenseCategoryEntity(name = "Meals", icon = "more_horiz")
        val expense = ExpenseEntity(amount = BigDecimal.ONE, categoryId = meals.id)
        a.run {
            signInAs("alice")
            db.personDao().insert(person)
            listOf(food, meals).forEach { db.expenseCategoryDao().insert(it) }
            db.expenseDao().insert(expense)
            engine.sync()
            // Renaming Meals to Food merges it into Food: the moved expense is pushed with Food.
            ExpenseCategoryRepository(db.expenseCategoryDao(), db.expenseDao()) { engine }
                .updateCategory(ExpenseCategory(meals.id, "Food", meals.icon, meals.colorHex))
            engine.sync()
            // The expense that was in Meals now carries Food's id on the server.
            assertEquals(food.id.toString(), server.rows("alice").single { it.getString("id") == expense.id.toString() }.getString("category_id"))
            // A new transaction asks for a sync itself.
            val id = TransactionRepository(db.transactionDao()) { engine }
                .addTransaction(person.id, BigDecimal.TEN, TransactionType.LEND, "", Date(), "USD")
            // addTransaction starts a sync without being asked, so the row reaches the server some
            // time later.
            waitFor { server.rows("alice").any { it.getString("id") == id.toString() } }
        }
        a.db.close()
    }

    @Test
    fun pullReadsMicrosecondStampsAndKeepsRejectedRowsQueued() {
        // A server that turns down the first row pushed to it and sends a row stamped to the microsecond.
        val theirs = PersonEntity(name = "Theirs")
        // Whole seconds of now plus 60.123 s, so the stamp has a millisecond part.
        val stamp = Date(System.currentTimeMillis() / 1000 * 1000 + 60_123)
        val pushed = mutableListOf<List<String>>()
        // A bare loopback HTTP server built for this test alone.
        val fake = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        fake.createContext("/") { x ->
            val answer = if (x.requestURI.path == "/v1/sync/push") {
                val rows = JSONObject(x.requestBody.readBytes().decodeToString()).getJSONArray("rows")
                pushed += (0 until rows.length()).map { rows.getJSONObject(it).getString("id") }
                // Only the first push has its first id rejected; later pushes reject nothing.
                JSONObject().put("rejected", JSONArray(if (pushed.size == 1) listOf(JSONObject().put("id", pushed[0][0])) else listOf()))
            } else {
                // Extra digits are inserted before the Z of updated_at, beyond the millisecond
                // part.
                val row = SyncMappers.toWire(theirs).put("updated_at", SyncMappers.formatDate(stamp).replace("Z", "456Z"))
                // One change, cursor 1, and no more pages.
                JSONObject().put("changes", JSONArray().put(row)).put("cursor", 1).put("has_more", false)
            }
            val bytes = answer.toString().toByteArray()
            x.sendResponseHeaders(200, bytes.size.toLong())
            x.responseBody.use { it.write(bytes) }
        }
        fake.start()
        // Overrides the URL set in start for the rest of this test.
        System.setProperty("debtinex.api.url", "http://127.0.0.1:${fake.address.port}")
        val a = Install("install-rejected.db")
        val mine = PersonEntity(name = "Mine")
        a.run {
            // A session token is stored directly; this server's handler ignores it.
            session.store("session")
            db.personDao().insert(mine)
            engine.sync() // Mine is turned down, Theirs comes in
            // The extra digits are dropped, and the stored date equals stamp to the millisecond.
            assertEquals(stamp, db.personDao().getById(theirs.id).first()!!.updatedAt)
            engine.sync() // Mine goes again
        }
        fake.stop(0)
        a.db.close()
        assertEquals(2, pushed.size)
        // The rejected row was kept and pushed again on the second sync.
        assertTrue(mine.id.toString() in pushed[1])
    }

    @Test
    fun noSessionOrNoCloudSyncMeansNoSync() {
        val a = Install("install-gate.db")
        a.run {
            db.personDao().insert(PersonEntity(name = "Guest"))
            engine.sync() // no session
        }
        assertTrue(server.rows("alice").isEmpty())
        a.run {
            signInAs("alice")
            // A trial end in the past gives the Free tier.
            entitlements.setTrialEnd(Date(System.currentTimeMillis() - 1000))
            assertEquals(Tier.Free, entitlements.current().tier)
            engine.sync() // signed in, but FREE has no CloudSync
        }
        assertTrue(server.rows("alice").isEmpty())
        a.db.close()
    }

    @Test
    fun pastTrialEndLocksGatedPartsThatLeadToPremium() {
        // The trial end is set in the past before anything else, so the summary screen shows its
        // locked part.
        runIdling { entitlements.setTrialEnd(Date(System.currentTimeMillis() - 1000)) }
        compose.onNodeWithText(text(R.string.summary_locked_title)).assertExists()
        compose.onNodeWithText(text(R.string.premium_upgrade)).performClick()
        compose.onNodeWithText(text(R.string.premium_status_free)).assertExists()
        // The first clickable node without text leaves the premium screen.
        compose.onAllNodes(hasClickAction() and noText)[0].performClick()

        compose.onNodeWithText(text(R.string.nav_settings)).performClick()
        // Export may lie below the visible part of the list, so the list scrolls to it first.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text(R.string.settings_export)))
        compose.onAllNodesWithText(text(R.string.settings_export)).filterToOne(hasClickAction()).performClick()
        compose.onNodeWithText(text(R.string.premium_status_free)).assertExists()
    }

    @Test
    fun updateBannerShowsStartsTheUpdateAndCloses() {
        compose.onNodeWithText(text(R.string.update_available_msg)).assertDoesNotExist()
        // Reports an update with available version code 2.
        val fake = FakeAppUpdateManager(compose.activity).apply { setUpdateAvailable(2) }
        compose.activity.appUpdateManager = fake
        // Moving to STARTED and back to RESUMED runs the resume path again with the replaced
        // manager. Before this step the banner stays hidden.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)

        compose.onNodeWithText(text(R.string.update_available_msg)).assertExists()
        compose.onNodeWithText(text(R.string.update_action)).performClick()
        // The update action starts the immediate flow.
        assertTrue(fake.isImmediateFlowVisible)
        // Among the banner's clickable children, the second one closes it.
        compose.onNodeWithText(text(R.string.update_available_msg), useUnmergedTree = true).onParent().onChildren()
            .filter(hasClickAction())[1].performClick()
        compose.onNodeWithText(text(R.string.update_available_msg)).assertDoesNotExist()
    }
}
