/*
 * Exercises the expenses tab through MainActivity under Robolectric, adding data either through
 * the activity's ExpensesViewModel or through the app's own sheets. Nearly every wait goes through
 * settle, which idles the main looper on each poll, because database results and view-model
 * updates only arrive when that looper runs. Nodes are found by text, by their order among text
 * inputs, or, for sheets opened above a form, by comparing semantics ids against a snapshot taken
 * before the sheet opened. Amounts are matched as locale-formatted numbers, often as a substring
 * followed by a space.
 */
package com.example.debtinex.expenses

import com.example.debtinex.runIdling
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.debtinex.MainActivity
import com.example.debtinex.R
import com.example.debtinex.data.entitlement.EntitlementRepository
import com.example.debtinex.data.entitlement.entitlementStore
import com.example.debtinex.ui.viewmodel.ExpensesViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.math.BigDecimal
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** Each expenses job, run through MainActivity as a user would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class ExpensesJobsTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Passes format arguments through, for strings such as the custom-range title.
     */
    private fun s(id: Int, vararg args: Any) = compose.activity.getString(id, *args)
    /**
     * Uses default-locale grouping, so 2275 reads "2,275" in English.
     */
    private fun num(v: Number) = NumberFormat.getNumberInstance().format(v)
    private fun medium(d: Date) = DateFormat.getDateInstance(DateFormat.MEDIUM).format(d)
    /**
     * Each access returns the activity-scoped instance, which is created on first use and then
     * reused.
     */
    private val vm get() = ViewModelProvider(compose.activity)[ExpensesViewModel::class.java]

    // Room and the view models resume on the main looper, which Robolectric runs only when idled.
    private fun settle(what: String, cond: () -> Boolean) =
        compose.waitUntil(what, 30_000) { ShadowLooper.idleMainLooper(); cond() }
    private fun all(t: String, sub: Boolean = false) = compose.onAllNodesWithText(t, substring = sub)
    private fun has(t: String, sub: Boolean = false) = all(t, sub).fetchSemanticsNodes().isNotEmpty()
    private fun shown(t: String, sub: Boolean = false) = settle(t) { has(t, sub) }
    private fun gone(t: String) = settle("no $t") { !has(t) }
    /**
     * Runs the OnClick semantics action directly rather than a touch gesture, so no on-screen
     * position is needed.
     */
    private fun click(n: SemanticsNodeInteraction) { n.performSemanticsAction(SemanticsActions.OnClick); compose.waitForIdle() }
    private fun tap(t: String) { shown(t); click(all(t)[0]) }
    /**
     * The top edge is used to compare the vertical order of list rows.
     */
    private fun top(t: String) = all(t)[0].fetchSemanticsNode().boundsInRoot.top

    private fun add(amount: Int, date: Date = Date(), note: String? = null, category: java.util.UUID? = null) {
        val job: Job = vm.addExpense(BigDecimal(amount), "USD", date, note, category)
        // Waiting for the Job keeps the next step from running before the row is stored.
        settle("saved") { job.isCompleted }
    }
    /**
     * Shifts from now by whole days, sets the hour and minute, and keeps the current seconds.
     */
    private fun day(offset: Int, hour: Int = 12, minute: Int = 0): Date = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, offset); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
    }.time
    /**
     * Sets a day of the current month. For example, on(13, 0, 30) is 00:30 on the 13th.
     */
    private fun on(d: Int, h: Int = 12, m: Int = 0) = Calendar.getInstance().apply {
        set(Calendar.DAY_OF_MONTH, d); set(Calendar.HOUR_OF_DAY, h); set(Calendar.MINUTE, m)
    }.time

    /** The charts (0) and add (1) circle buttons carry neither text nor a description. */
    private fun circle(i: Int) = click(compose.onAllNodes(hasClickAction() and SemanticsMatcher("unlabelled") {
        SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
    })[i])

    private fun openExpenses() = tap(s(R.string.nav_expenses))
    /**
     * Semantics ids of the current text inputs, used as a before-snapshot for newFields.
     */
    private fun fieldIds() = compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().map { it.id }
    /** Text fields that were not there before (a sheet opened above the form). */
    private fun newFields(before: List<Int>) = compose.onAllNodes(hasSetTextAction() and SemanticsMatcher("new") { it.id !in before })
    private fun field(i: Int) = compose.onAllNodes(hasSetTextAction())[i]

    @Test
    fun listGroupedByDayWithTotalsSeededCategoriesAndEmptyState() {
        openExpenses()
        shown(s(R.string.expenses_no_expenses_title))
        // Today holds 1250 + 725 = 1975, yesterday holds 300, and all together make 2275.
        add(1250, day(0, 9), "lunch"); add(725, day(0, 10), "bus"); add(300, day(-1), "tea")
        tap(s(R.string.filter_pill_all))
        shown("tea")
        gone(s(R.string.expenses_no_expenses_title))
        // The trailing space with substring matching finds the total followed by its currency
        // symbol.
        assertTrue(has(num(2275) + " ", sub = true))
        assertTrue(has(num(1975) + " ", sub = true))
        assertTrue(has(num(300) + " ", sub = true))
        // The 10:00 row sits above the 09:00 row, and today sits above yesterday, so newest comes
        // first.
        assertTrue(top("bus") < top("lunch") && top("lunch") < top("tea"))
        // Seeded on the first open; seeding again adds no duplicates.
        val seed = vm.seedCategoriesIfNeeded()
        settle("seeded again") { seed.isCompleted }
        circle(1)
        tap(s(R.string.select_category))
        shown("Groceries")
        assertEquals(1, all("Groceries").fetchSemanticsNodes().size)
        assertEquals(1, all("Other").fetchSemanticsNodes().size)
    }

    @Test
    fun periodPillsAndCustomRangeIncludingTheEndDay() {
        openExpenses()
        // An expense 800 days old falls outside every period pill but All.
        add(1, day(0), "now"); add(2, day(-800), "old")
        shown("now")
        for ((pill, title) in listOf(
            R.string.filter_pill_1w to R.string.filter_title_week, R.string.filter_pill_1m to R.string.filter_title_month,
            R.string.filter_pill_1y to R.string.filter_title_year, R.string.filter_pill_1d to R.string.filter_title_today
        )) {
            tap(s(pill))
            shown(s(title))
            shown("now")
            assertTrue(!has("old"))
        }
        tap(s(R.string.filter_pill_all))
        shown(s(R.string.filter_title_all))
        shown("old")

        // The custom range should keep 00:00 on the 10th and 23:30 on the 12th, and drop 00:30 on
        // the 13th and 23:30 on the 9th.
        add(3, on(10, 0, 0), "in10"); add(4, on(12, 23, 30), "in12"); add(5, on(13, 0, 30), "out13"); add(6, on(9, 23, 30), "out9")
        shown("out13")
        tap(s(R.string.filter_pill_range))
        shown(s(R.string.filter_period_title))
        // Tapping the shown date opens the calendar. The next two day taps choose the start and
        // then the end.
        tap(medium(Date()))
        tap("10")
        tap("12")
        tap(s(R.string.action_apply))
        shown(s(R.string.filter_title_custom, medium(on(10)), medium(on(12))))
        gone("out13")
        gone("out9")
        shown("in10")
        shown("in12")
    }

    @Test
    fun addExpenseWithCategoryNoteDateAndTime() {
        openExpenses()
        circle(1)
        shown(s(R.string.add_expense_title))
        val save = compose.onNodeWithText(s(R.string.action_save))
        save.assertIsNotEnabled()
        // An amount of 0 still leaves Save disabled.
        field(0).performTextInput("0")
        save.assertIsNotEnabled()
        field(0).performTextReplacement("1250")
        save.assertIsEnabled()
        field(1).performTextInput("weekly shop")
        tap(s(R.string.select_category))
        tap("Groceries")
        gone(s(R.string.category_picker_title))
        tap(medium(Date()))
        // Picks a day other than today: the 1st, or the 2nd when today is the 1st.
        val dom = if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1) 2 else 1
        tap("$dom")
        shown(medium(on(dom)))
        val before = fieldIds()
        // The time text contains ":". Clicking it opens two new inputs, where index 1 is the
        // minutes.
        click(compose.onNodeWithText(":", substring = true))
        settle("time fields") { newFields(before).fetchSemanticsNodes().size == 2 }
        newFields(before)[1].performTextReplacement("41")
        shown(":41", sub = true)
        click(save)
        gone(s(R.string.add_expense_title))
        tap(s(R.string.filter_pill_1m))
        shown("weekly shop")
        // Expenses are listed as negative amounts.
        shown("-" + num(1250))
        shown("G")
    }

    @Test
    fun categoryPickerChoosesAndAddsACategory() {
        openExpenses()
        circle(1)
        tap(s(R.string.select_category))
        shown(s(R.string.category_picker_title))
        tap("Travel")
        gone(s(R.string.category_picker_title))
        // Tapping the chosen category on the form reopens the picker.
        tap("Travel")
        val before = fieldIds()
        tap(s(R.string.category_new))
        settle("name field") { newFields(before).fetchSemanticsNodes().isNotEmpty() }
        newFields(before)[0].performTextInput("Pets")
        // Only the enabled Save is clicked, because the form's Save behind the sheet stays
        // disabled without an amount.
        click(compose.onNode(hasText(s(R.string.action_save)) and isEnabled()))
        gone(s(R.string.category_picker_title))
        shown("Pets")
        // The newly created category replaces Travel on the form.
        gone("Travel")
    }

    @Test
    fun templatePickerFillsTheFormAndCreatesTemplates() {
        openExpenses()
        circle(1)
        tap(s(R.string.templates_use_template))
        val before = fieldIds()
        // Records the form's own category rows so that the template sheet's row can be told apart.
        val rows = all(s(R.string.select_category)).fetchSemanticsNodes().map { it.id }
        tap(s(R.string.templates_create))
        shown(s(R.string.templates_new))
        // The template sheet adds three inputs, filled here as name, amount and note.
        val fields = newFields(before)
        fields[0].performTextInput("Rent")
        fields[1].performTextInput("900")
        fields[2].performTextInput("monthly")
        click(compose.onNode(hasText(s(R.string.select_category)) and SemanticsMatcher("new") { it.id !in rows }))
        tap("Bills & Utilities")
        tap(s(R.string.templates_add))
        gone(s(R.string.templates_new))
        tap(s(R.string.templates_use_template))
        tap("Rent")
        settle("filled") { has("monthly") }
        // Choosing the template fills the form's amount and note.
        field(0).assert(hasText("900"))
        field(1).assert(hasText("monthly"))
        shown("Bills & Utilities")
    }

    @Test
    fun tapARowToEditIt() {
        openExpenses()
        add(40, note = "Coffee")
        tap("Coffee")
        shown(s(R.string.edit_expense_title))
        field(0).assert(hasText("40"))
        field(1).assert(hasText("Coffee"))
        field(0).performTextReplacement("55")
        tap(s(R.string.action_save))
        gone(s(R.string.edit_expense_title))
        shown("-" + num(55))
        gone("-" + num(40))
    }

    @Test
    fun deleteFromTheRowAfterConfirming() {
        openExpenses()
        add(40, note = "Coffee")
        shown("Coffee")
        // The Options button opens a delete confirmation. Cancel must leave the row in place.
        click(compose.onNodeWithContentDescription("Options"))
        tap(s(R.string.action_cancel))
        gone(s(R.string.delete_expense_title))
        shown("Coffee")
        click(compose.onNodeWithContentDescription("Options"))
        shown(s(R.string.delete_expense_title))
        tap(s(R.string.action_delete))
        gone("Coffee")
        shown(s(R.string.expenses_no_expenses_title))
    }

    @Test
    fun chartsByMonthAndLockedWithoutFullAnalytics() {
        openExpenses()
        // A temporary collector loads categories.value and is cancelled once the id is read.
        val watch = vm.viewModelScope.launch { vm.categories.collect {} }
        settle("categories") { vm.categories.value.isNotEmpty() }
        val food = vm.categories.value.first { it.name == "Food & Dining" }.id
        watch.cancel()
        // Food totals 50 + 20 = 70 of 100, which is 70%. The uncategorised 30 is 30%, shown under
        // "—". That makes three transactions.
        add(50, note = "a", category = food); add(20, note = "b", category = food); add(30, note = "c")
        // The 777 expense on the 15th of last month is kept out of the current month's chart.
        add(777, Calendar.getInstance().apply { add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, 15) }.time, "d")
        circle(0)
        shown(s(R.string.charts_title))
        shown(num(100) + " ", sub = true)
        shown(s(R.string.charts_tx_count, 3))
        shown("Food & Dining")
        shown("70%")
        shown("30%")
        shown("—")
        val fmt = SimpleDateFormat("MMM, yyyy")
        // The month selector shows "MMM, yyyy". Tapping the current month opens it, then the
        // previous month is chosen.
        tap(fmt.format(Date()))
        tap(fmt.format(Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.time))
        shown(num(777) + " ", sub = true)
        shown(s(R.string.charts_tx_count, 1))

        // A trial that ended: FullAnalytics is locked, and Upgrade opens the premium screen.
        val context = compose.activity.applicationContext
        // Date(0), the epoch, ends the trial. The finally block clears the entitlement store,
        // which outlives a single test, so later tests see no ended trial.
        runIdling { EntitlementRepository(context).setTrialEnd(Date(0)) }
        try {
            shown(s(R.string.premium_analytics_title))
            tap(s(R.string.premium_upgrade))
            shown(s(R.string.premium_title))
        } finally {
            runIdling { context.entitlementStore.edit { it.clear() } }
        }
    }

    @Test
    fun rangeSheetKeepsTheEndOnOrAfterTheStart() {
        openExpenses()
        tap(s(R.string.filter_pill_range))
        tap(medium(Date()))
        tap("20")
        // Picking the 5th after the 20th yields a range from the 5th to the 5th, so the end never
        // precedes the start.
        tap("5")
        tap(s(R.string.action_apply))
        shown(s(R.string.filter_title_custom, medium(on(5)), medium(on(5))))
        tap(s(R.string.filter_pill_range))
        tap(medium(on(5)))
        tap("15")
        tap("25")
        tap(s(R.string.action_apply))
        // The 15th followed by the 25th is already in order and is kept as chosen.
        shown(s(R.string.filter_title_custom, medium(on(15)), medium(on(25))))
    }
}
