/*
 * Shows a month-by-month breakdown of expenses, but only when the premium entitlement allows full
 * analytics. ExpenseChartsScreen collects the months that have expenses and filters to the
 * selected month. It then groups that month's spending by category and passes the totals and
 * groups to MonthSummary, CategoryBreakdown and CategoryList inside a LazyColumn. The selected
 * month and the dropdown's visibility are MutableState objects created by the screen and passed
 * down, so MonthSummary opens the dropdown and the overlay drawn by the screen writes the chosen
 * month back; changing the month re-runs the filter and the grouping. CategoryBreakdown turns
 * category shares into DonutSegment values, which DonutChart normalises and draws as arcs on a
 * Canvas. monthToDate turns the (year, zero-based month) pairs back into dates for display.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.debtinex.R
import com.example.debtinex.data.model.Currency
import com.example.debtinex.data.model.Expense
import com.example.debtinex.data.model.ExpenseCategory
import com.example.debtinex.ui.components.CategoryIcon
import java.math.BigDecimal
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * defaultCurrency is shown only when the selected month has no expenses, and onUpgrade is only
 * passed on to the locked view.
 */
@Composable
fun ExpenseChartsScreen(
    allExpenses: List<Expense>,
    defaultCurrency: String,
    onDismiss: () -> Unit,
    onUpgrade: () -> Unit = {}
) {
    // Full expense analytics is a premium feature: when the entitlement
    // doesn't allow FullAnalytics, the body is replaced by a PremiumLocked
    // composable.
    val premiumVm: com.example.debtinex.ui.viewmodel.PremiumViewModel =
        androidx.hilt.navigation.compose.hiltViewModel()
    // Collected as Compose state, so a change in the entitlement recomposes the screen and re-runs
    // the check below.
    val entitlement by premiumVm.entitlement.collectAsState()
    if (!entitlement.allows(com.example.debtinex.data.entitlement.PremiumFeature.FullAnalytics)) {
        com.example.debtinex.ui.components.PremiumLocked(
            title = stringResource(R.string.premium_analytics_title),
            body = stringResource(R.string.premium_analytics_body),
            onUpgrade = onUpgrade
        )
        // Returning here means none of the remember calls below run while locked, so their state
        // starts fresh once the feature becomes allowed.
        return
    }
    // Derive distinct (year, month) pairs sorted newest first
    val months = remember(allExpenses) {
        // Each date is split in the default time zone into a pair whose month is Calendar.MONTH,
        // which is zero-based, so a March 2024 expense becomes (2024, 2); sorting by year then
        // month, both descending, puts (2024, 0) ahead of (2023, 11).
        allExpenses.map { e ->
            val cal = Calendar.getInstance().apply { time = e.date }
            cal.get(Calendar.YEAR) to cal.get(Calendar.MONTH)
        }
            .distinct()
            .sortedWith(compareByDescending<Pair<Int, Int>> { it.first }.thenByDescending { it.second })
    }

    // Default to most recent month that has data (falls back to current month if empty)
    val selectedMonthState = remember(months) {
        // Keyed on months, so any change to the set of months resets the selection to the newest
        // one; with no expenses it falls back to the current month, which then has no row in the
        // dropdown.
        mutableStateOf(months.firstOrNull() ?: (Calendar.getInstance().let {
            it.get(Calendar.YEAR) to it.get(Calendar.MONTH)
        }))
    }
    // Delegates to the same MutableState that MonthSummary receives, so a write on either side is
    // seen by both.
    var selectedMonth by selectedMonthState
    val showMonthDropdownState = remember { mutableStateOf(false) }
    var showMonthDropdown by showMonthDropdownState

    // Expenses for the selected month
    val monthExpenses = remember(allExpenses, selectedMonth) {
        // Splits each date the same way as the months list, so a pair picked from the dropdown
        // matches exactly the expenses that produced it.
        allExpenses.filter { e ->
            val cal = Calendar.getInstance().apply { time = e.date }
            cal.get(Calendar.YEAR) == selectedMonth.first && cal.get(Calendar.MONTH) == selectedMonth.second
        }
    }

    // Recomputed on every recomposition and zero when the month has no expenses, which the
    // percentage and donut code below treat as a special case.
    val totalSpending = monthExpenses.fold(BigDecimal.ZERO) { acc, e -> acc + e.amount }
    val totalTx = monthExpenses.size

    // Group by category
    val categoryGroups: List<Triple<ExpenseCategory?, BigDecimal, Int>> = remember(monthExpenses) {
        // Expenses without a category are grouped under one null key; sorting by sum puts the
        // largest first, e.g. Food 300 over 4 expenses and uncategorised 50 over 1 give [(Food,
        // 300, 4), (null, 50, 1)].
        monthExpenses
            .groupBy { it.category }
            .map { (cat, list) -> Triple(cat, list.fold(BigDecimal.ZERO) { a, e -> a + e.amount }, list.size) }
            .sortedByDescending { it.second }
    }
    // Null both when the month is empty and when the uncategorised group has the largest sum;
    // MonthSummary shows a dash in either case.
    val topCategory = categoryGroups.firstOrNull()?.first

    // Formatter (no decimals)
    val amountFmt = remember {
        // Uses the default locale and rounds to whole units, e.g. 1234.56 is shown as 1,235 in an
        // English locale.
        NumberFormat.getNumberInstance().apply {
            maximumFractionDigits = 0
            isGroupingUsed = true
        }
    }
    // The short pattern, such as "Mar, 2024", labels the selector and the dropdown rows, and the
    // long pattern names the full month in the summary card; both are remembered so they are not
    // rebuilt on each recomposition.
    val monthFmt      = remember { SimpleDateFormat("MMM, yyyy", Locale.getDefault()) }
    val monthFmtLong  = remember { SimpleDateFormat("MMMM yyyy", Locale.getDefault()) }

    // The currency code of the month's first expense is used as the symbol for every amount on the
    // screen.
    val currency = monthExpenses.firstOrNull()?.currencyCode ?: defaultCurrency

    // A Box is used so the dropdown overlay, declared after the list, is drawn on top of it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 32.dp)
    ) {
        // ── Header ────────────────────────────────────────────────────
        item {
            ExpenseChartsHeader(onBack = onDismiss)
        }

        // ── Month selector + summary ───────────────────────────────────
        item {
            // The MutableState objects are passed instead of their values, so MonthSummary can
            // read the selection and open the dropdown itself.
            MonthSummary(amountFmt, totalSpending, currency, monthFmtLong, selectedMonthState, showMonthDropdownState, monthFmt, totalTx, topCategory)
        }

        // ── Donut chart + center total ────────────────────────────────
        item {
            CategoryBreakdown(totalSpending, categoryGroups, amountFmt, currency, totalTx)
        }

        // ── Breakdown card ────────────────────────────────────────────
        item {
            CategoryList(categoryGroups, totalSpending, amountFmt, currency)
        }
    }

        // ── Dropdown popup overlay ─────────────────────────────────────
        if (showMonthDropdown) {
            // Remembered only while the dropdown is shown; indication = null keeps the full-screen
            // dismiss layer from showing a ripple when tapped.
            val dropdownInteractionSource = remember { MutableInteractionSource() }
            // Invisible click-to-dismiss layer
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(
                        interactionSource = dropdownInteractionSource,
                        indication = null
                    ) { showMonthDropdown = false }
            )
            // Floating card anchored below the month selector
            Surface(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .statusBarsPadding()
                    .padding(horizontal = 16.dp)
                    .padding(top = 80.dp)
                    .width(300.dp)
                    .shadow(elevation = 16.dp, shape = RoundedCornerShape(16.dp)),
                shape = RoundedCornerShape(16.dp),
                color = Color(0xFFEBEBF5)
            ) {
                // The card is placed with a fixed 80 dp offset below the status bar, not from the
                // selector's measured position, so it lines up only while the header and selector
                // keep their current heights.
                Column(
                    modifier = Modifier.padding(vertical = 6.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Lists only months that have expenses, newest first.
                    months.forEach { monthPair ->
                        val isSelected = monthPair == selectedMonth
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Writing the month changes the key of monthExpenses, so
                                    // filtering and grouping run again; clearing the flag removes
                                    // both the card and the dismiss layer.
                                    selectedMonth = monthPair
                                    showMonthDropdown = false
                                }
                                .padding(start = 24.dp, end = 24.dp, top = 18.dp, bottom = 18.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            if (isSelected) {
                                Icon(
                                    imageVector = Icons.Default.Check,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                    tint = Color(0xFF1C1C1E)
                                )
                                Spacer(Modifier.width(12.dp))
                            } else {
                                // 32 dp is the 20 dp check icon plus its 12 dp spacer, so
                                // unselected month names start at the same x position.
                                Spacer(Modifier.width(32.dp)) // aligns with checked items
                            }
                            Text(
                                text = monthFmt.format(monthToDate(monthPair)),
                                color = Color(0xFF1C1C1E),
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Normal
                            )
                        }
                    }
                }
            }
        }
    }

}

// ── Header, summary, breakdown and list ────────────────────────────────────

@Composable
internal fun ExpenseChartsHeader(onBack: () -> Unit) {
    // The back button is pinned to the start edge while the title stays centred in the same Box.
    Box(
        modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 8.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back))
        }
        Text(stringResource(R.string.charts_title), fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }
}

/** Month selector (opens the dropdown drawn by ExpenseChartsScreen) above the month's totals. */
@Composable
internal fun MonthSummary(
    amountFmt: NumberFormat,
    totalSpending: BigDecimal,
    currency: String,
    monthFmtLong: SimpleDateFormat,
    selectedMonthState: MutableState<Pair<Int, Int>>,
    showMonthDropdownState: MutableState<Boolean>,
    monthFmt: SimpleDateFormat,
    totalTx: Int,
    topCategory: ExpenseCategory?
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .clickable { showMonthDropdownState.value = true }
                .padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Reading selectedMonthState.value during composition makes this text recompose when
            // the dropdown changes the month.
            Text(monthFmt.format(monthToDate(selectedMonthState.value)), fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Icon(Icons.Default.KeyboardArrowDown, null, modifier = Modifier.size(22.dp))
        }
        Spacer(Modifier.height(12.dp))
        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.surface) {
            Column(modifier = Modifier.padding(16.dp)) {
                ChartsLabel(stringResource(R.string.charts_selected_period))
                Text(monthFmtLong.format(monthToDate(selectedMonthState.value)), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(10.dp))
                ChartsLabel(stringResource(R.string.charts_total_label))
                // totalSpending is rounded to whole units by amountFmt before the currency symbol
                // is added.
                Text("${amountFmt.format(totalSpending)} ${Currency.symbolFor(currency)}", fontSize = 28.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(10.dp))
                Row {
                    Column(modifier = Modifier.weight(1f)) {
                        ChartsLabel(stringResource(R.string.charts_transactions))
                        Text("$totalTx", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        ChartsLabel(stringResource(R.string.charts_top_category))
                        Text(topCategory?.name ?: "—", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}

/** Donut of the month's categories with the total and transaction count in its centre. */
@Composable
internal fun CategoryBreakdown(
    totalSpending: BigDecimal,
    categoryGroups: List<Triple<ExpenseCategory?, BigDecimal, Int>>,
    amountFmt: NumberFormat,
    currency: String,
    totalTx: Int
) {
    // Expenses without a category share one grey segment.
    val segments = categoryGroups.map { (category, sum, _) ->
        DonutSegment(
            fraction = if (totalSpending.signum() > 0) sum.toFloat() / totalSpending.toFloat() else 0f,
            color = parseCategoryColor(category?.colorHex ?: "8E8E93")
        )
    }
    // Each segment's fraction is its sum over the month total, e.g. 300 and 50 out of 350 give
    // about 0.857 and 0.143; when the total is zero every fraction is 0 and the donut draws
    // nothing.
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        ChartsLabel(stringResource(R.string.charts_monthly_split))
        Spacer(Modifier.height(12.dp))
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The chart and the centred Column are both children of the centred Box, so the total
            // sits inside the ring's hole.
            DonutChart(segments, modifier = Modifier.size(220.dp))
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("${amountFmt.format(totalSpending)} ${Currency.symbolFor(currency)}", fontSize = 22.sp, fontWeight = FontWeight.Bold)
                ChartsLabel(stringResource(R.string.charts_tx_count, totalTx))
            }
        }
    }
}

/** One row per category: icon, name, count, amount and share of the month's total. */
@Composable
internal fun CategoryList(
    categoryGroups: List<Triple<ExpenseCategory?, BigDecimal, Int>>,
    totalSpending: BigDecimal,
    amountFmt: NumberFormat,
    currency: String
) {
    // An empty month shows no category section at all, not an empty card.
    if (categoryGroups.isEmpty()) return
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        ChartsLabel(stringResource(R.string.charts_categories))
        Spacer(Modifier.height(8.dp))
        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.surface) {
            Column {
                categoryGroups.forEach { (category, sum, count) ->
                    val percent = if (totalSpending.signum() > 0) (sum.toFloat() / totalSpending.toFloat() * 100).roundToInt() else 0
                    // Percentages are rounded one by one, e.g. 50 of 350 is 14.29 and shows as
                    // 14%, so the shown values need not add up to 100, as with three equal
                    // categories showing 33% each.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // An uncategorised group gets an empty icon name and the same grey used
                        // for its donut segment.
                        CategoryIcon(category?.icon ?: "", category?.colorHex ?: "8E8E93", 36.dp)
                        Spacer(Modifier.width(12.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(category?.name ?: "—", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            ChartsLabel(stringResource(R.string.charts_tx_count, count))
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            Text("${amountFmt.format(sum)} ${Currency.symbolFor(currency)}", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            ChartsLabel("$percent%")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shared caption style for every label on the screen, in the theme's secondary text colour.
 */
@Composable
private fun ChartsLabel(text: String) {
    Text(text, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

// ── Donut Chart ────────────────────────────────────────────────────────────

/** One ring segment: its share of the ring (0..1) and its colour. */
data class DonutSegment(val fraction: Float, val color: Color)

/**
 * Premium donut chart — canvas size defines overall chart size, stroke width
 * scales with size (~[strokeFraction] of the outer diameter), and small visual
 * gaps between segments keep boundaries legible.
 */
@Composable
fun DonutChart(
    segments: List<DonutSegment>,
    modifier: Modifier = Modifier,
    /** Starting rotation angle in degrees. 0 = 3 o'clock, -90 = 12 o'clock. */
    startAngle: Float = -90f,
    /** Stroke width as a fraction of the donut diameter. */
    strokeFraction: Float = 0.18f,
    /** Gap between adjacent segments, in degrees. */
    gapDegrees: Float = 2f
) {
    // Normalise fractions so the visible chart always fills the full ring.
    val normalized = remember(segments) { normalizeSegments(segments) }

    Canvas(modifier = modifier) {
        // Empty after normalising when there are no segments or no positive fractions, e.g. in a
        // month with no spending, so the canvas stays blank.
        if (normalized.isEmpty()) return@Canvas

        // Using the smaller side keeps the ring circular and centred in a non-square canvas.
        val diameter = min(size.width, size.height)
        val strokeWidth = diameter * strokeFraction
        // The stroke is centred on the arc path, so the path is shrunk by one stroke width to keep
        // the outer edge inside the diameter; a 220 dp canvas gives a 39.6 dp stroke and a 180.4
        // dp path whose outer edge is 220 dp across.
        val arcSize = Size(diameter - strokeWidth, diameter - strokeWidth)
        val topLeft = Offset(
            (size.width - arcSize.width) / 2f,
            (size.height - arcSize.height) / 2f
        )
        val stroke = Stroke(width = strokeWidth, cap = StrokeCap.Butt)

        // Single-category case: always render a clean full ring (no gaps).
        if (normalized.size == 1) {
            // A single segment is drawn as a full 360 degree ring, so no gap is cut into it.
            drawArc(
                color = normalized.first().color,
                startAngle = startAngle,
                sweepAngle = 360f,
                useCenter = false,
                topLeft = topLeft,
                size = arcSize,
                style = stroke
            )
            return@Canvas
        }

        // The cursor moves by the full sweep, not the visible one, so each gap is taken from the
        // end of a segment and the ring still closes at startAngle; shares 0.75 and 0.25 with a 2
        // degree gap draw -90 for 268 degrees, then 180 for 88 degrees.
        var cursor = startAngle
        normalized.forEach { segment ->
            val sweep = segment.fraction * 360f
            // Shrink each visible arc by `gapDegrees` so neighbours are distinct.
            val visible = (sweep - gapDegrees).coerceAtLeast(0.5f)
            // A very small share, such as 1 degree of sweep, would go negative after the gap and
            // is raised to 0.5 degrees, so it still shows as a sliver and can extend into the
            // following gap.
            drawArc(
                color = segment.color,
                startAngle = cursor,
                sweepAngle = visible,
                useCenter = false,
                topLeft = topLeft,
                size = arcSize,
                style = stroke
            )
            cursor += sweep
        }
    }
}

/** Drop zero/negative fractions and rescale the rest so they sum to 1. */
private fun normalizeSegments(segments: List<DonutSegment>): List<DonutSegment> {
    // Zero and negative fractions are dropped before summing, so they cannot shrink the other
    // segments.
    val safe = segments.filter { it.fraction > 0f }
    val sum = safe.sumOf { it.fraction.toDouble() }.toFloat()
    if (sum <= 0f) return emptyList()
    // Each remaining fraction is divided by the sum, e.g. 0.5, 0.3 and 0 become 0.625 and 0.375.
    return safe.map { it.copy(fraction = it.fraction / sum) }
}

// ── Helpers ────────────────────────────────────────────────────────────────

private fun parseCategoryColor(hex: String): Color = try {
    // The hex is stored without the leading '#', which is added here; a string that parseColor
    // rejects throws, and the fallback blue is used instead.
    Color(android.graphics.Color.parseColor("#$hex"))
} catch (e: Exception) {
    Color(0xFF007AFF) // fallback blue
}

/** Converts (year, monthIndex) back to a Date (first day of month). */
private fun monthToDate(pair: Pair<Int, Int>): Date {
    // Calendar starts from the current time, and only year, month and day are replaced, which is
    // all the month formatters read.
    val cal = Calendar.getInstance()
    cal.set(Calendar.YEAR, pair.first)
    cal.set(Calendar.MONTH, pair.second)
    // Setting the day to 1 keeps a current day such as the 31st from rolling a shorter month into
    // the next one when the time is computed.
    cal.set(Calendar.DAY_OF_MONTH, 1)
    return cal.time
}
