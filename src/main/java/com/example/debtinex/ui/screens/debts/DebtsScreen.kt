/*
 * Builds the Debts tab as a single LazyColumn: a title row with an add button, a search field, an
 * Active/All toggle, a totals card, and then either the person rows or an empty-state message.
 * DebtsViewModel supplies the filtered people, the query and the filter flag, and it receives
 * changes to the last two. DebtSummaryViewModel supplies per-currency totals, and
 * PremiumViewModel's entitlement decides whether those totals or a premium prompt fill the card.
 * PersonRow draws one person, and SwipeablePersonRow wraps it with a drag that reveals Archive.
 * OpenPersonAction and PersonSwipeAction are callable objects that forward to navigation and
 * archiving.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.debtinex.R
import com.example.debtinex.data.entitlement.PremiumFeature
import com.example.debtinex.data.model.Person
import com.example.debtinex.ui.components.PremiumLocked
import com.example.debtinex.ui.theme.AccentOrange
import com.example.debtinex.ui.theme.accentBlue
import com.example.debtinex.ui.theme.negativeRed
import com.example.debtinex.ui.theme.positiveGreen
import com.example.debtinex.ui.viewmodel.DebtSummaryViewModel
import com.example.debtinex.ui.viewmodel.DebtsViewModel
import com.example.debtinex.ui.viewmodel.PremiumViewModel
import com.example.debtinex.util.isZero
import kotlinx.coroutines.launch
import java.math.BigDecimal
import kotlin.math.roundToInt

/**
 * Debts tab: the people list with search, the Active/All filter and the totals card.
 */
@Composable
fun DebtsScreen(
    onNavigateToPerson: (String) -> Unit,
    onAddPerson: () -> Unit,
    onNavigateToPremium: () -> Unit,
    viewModel: DebtsViewModel = hiltViewModel()
) {
    // Both are obtained with hiltViewModel() inside the body rather than as parameters, so a
    // caller can replace only viewModel.
    val summaryViewModel: DebtSummaryViewModel = hiltViewModel()
    val premiumViewModel: PremiumViewModel = hiltViewModel()
    // The screen does no filtering of its own. It sends the query and the toggle to the view model
    // and renders filteredPeople as it arrives.
    val people by viewModel.filteredPeople.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    val showActiveOnly by viewModel.showActiveOnly.collectAsState()
    val summaries by summaryViewModel.summaries.collectAsState()
    // Read below to choose between the totals and the premium prompt in the totals card.
    val entitlement by premiumViewModel.entitlement.collectAsState()
    // Turns a Person into its id as a String for navigation. It is remembered per
    // onNavigateToPerson, so the same lambda is reused and itemContent below is not rebuilt on
    // every recomposition.
    val onPersonClick: (Person) -> Unit = remember(onNavigateToPerson) { { person -> onNavigateToPerson(person.id.toString()) } }
    // Rebuilt only when the list, the click handler or the view model instance changes; otherwise
    // the same DebtsItemContent object is reused.
    val itemContent = remember(people, onPersonClick, viewModel) { DebtsItemContent(people, onPersonClick, viewModel) }
    // The row count comes from the same list as itemContent: the list below may be measured before it recomposes.
    val peopleCount = people.size

    // The header, search, toggle and totals are items of the same LazyColumn as the people, so
    // they all scroll together.
    LazyColumn(modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.background)) {
        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(stringResource(R.string.debts_title), modifier = Modifier.weight(1f), fontSize = 32.sp, fontWeight = FontWeight.Bold)
                IconButton(onClick = onAddPerson) {
                    Icon(Icons.Default.Add, contentDescription = stringResource(R.string.action_add), tint = accentBlue)
                }
            }
        }
        // Each keystroke goes straight to setSearchQuery, and the field displays the searchQuery
        // value that flows back.
        item { SearchField(searchQuery) { viewModel.setSearchQuery(it) } }
        item {
            Box(
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
                    .padding(3.dp)
            ) {
                Row {
                    // Pairs each filter value with its label, so the loop draws two segments: true
                    // for Active and false for All. Tapping a segment sends its value to
                    // setShowActiveOnly, and the highlight follows showActiveOnly when it flows
                    // back.
                    listOf(true to R.string.filter_active, false to R.string.filter_all).forEach { (activeOnly, label) ->
                        val sel = showActiveOnly == activeOnly
                        // The selected segment gets the surface colour over the translucent track,
                        // which makes it stand out; the other segment stays transparent.
                        Box(
                            modifier = Modifier.clip(RoundedCornerShape(8.dp))
                                .background(if (sel) MaterialTheme.colorScheme.surface else Color.Transparent)
                                .clickable { viewModel.setShowActiveOnly(activeOnly) }
                                .padding(horizontal = 14.dp, vertical = 6.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(stringResource(label), fontSize = 14.sp, fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Normal)
                        }
                    }
                }
            }
        }
        item {
            Card(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
            ) {
                // The totals are an analytics feature; without it the card leads to premium.
                if (entitlement.allows(PremiumFeature.FullAnalytics)) {
                    DebtSummaryContent(summaries)
                } else {
                    PremiumLocked(
                        title = stringResource(R.string.summary_locked_title),
                        body = stringResource(R.string.summary_locked_body),
                        onUpgrade = onNavigateToPremium
                    )
                }
            }
        }
        // An empty list gets a message instead of rows, and which message depends on the query
        // below.
        if (people.isEmpty()) {
            item {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Only a non-empty query selects the no-results text. Every other empty case
                    // shows the empty title and its hint.
                    if (searchQuery.isNotEmpty()) {
                        Text(stringResource(R.string.no_results), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
                    } else {
                        Text(stringResource(R.string.debts_empty_title), fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.height(4.dp))
                        Text(
                            stringResource(R.string.debts_empty_hint),
                            textAlign = TextAlign.Center,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                        )
                    }
                }
            }
        } else {
            // Called directly, not passed as itemContent: the class has no working FunctionN bridge.
            items(peopleCount) { index -> itemContent(this, index) }
        }
    }
}

/**
 * Lays the totals out as a small table: a fixed 56 dp column for the currency code, then two
 * equal-weight columns for what they owe you (green) and what you owe (red). The header row starts
 * with a 56 dp spacer so its two labels line up over the amount columns. Amounts arrive already
 * formatted in each CurrencySummary, and nothing is computed here.
 */
@Composable
private fun DebtSummaryContent(summaries: List<DebtSummaryViewModel.CurrencySummary>) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Text(stringResource(R.string.summary_title), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        // With no summaries, only the empty text is shown and the header row is skipped.
        if (summaries.isEmpty()) {
            Text(stringResource(R.string.summary_empty), fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
        } else {
            Row(modifier = Modifier.fillMaxWidth()) {
                Spacer(Modifier.width(56.dp))
                Text(stringResource(R.string.summary_they_owe), modifier = Modifier.weight(1f), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
                Text(stringResource(R.string.summary_you_owe), modifier = Modifier.weight(1f), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
            }
            // One row per CurrencySummary, in the order the list holds them.
            summaries.forEach { summary ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Text(summary.code, modifier = Modifier.width(56.dp), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Text(summary.formattedLent, modifier = Modifier.weight(1f), fontSize = 15.sp, color = positiveGreen)
                    Text(summary.formattedBorrowed, modifier = Modifier.weight(1f), fontSize = 15.sp, color = negativeRed)
                }
            }
        }
    }
}

/**
 * Initial, name, and each non-zero balance: green when they owe, red when you owe.
 */
@Composable
internal fun PersonRow(person: Person, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(40.dp).background(accentBlue.copy(alpha = 0.15f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // Shows the first character of the name in upper case. An empty name gives an empty
            // string and leaves the circle blank.
            Text(person.name.take(1).uppercase(), color = accentBlue, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the name whatever width the avatar and balances leave, and long names
        // are cut to one line with an ellipsis.
        Text(person.name, modifier = Modifier.weight(1f), fontSize = 17.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Column(horizontalAlignment = Alignment.End) {
            // Each balance is destructured from a triple whose first element is ignored. Zero
            // amounts are dropped, and of the rest, positive ones are green and all others red.
            // For example, balances of 50 and -20 give one green line and one red line, and a
            // person whose balances are all zero shows no balance line.
            person.getAllBalances().filter { !it.second.isZero() }.forEach { (_, balance, text) ->
                Text(
                    text,
                    color = if (balance > BigDecimal.ZERO) positiveGreen else negativeRed,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

/**
 * A settled person's row: sliding it left reveals Archive.
 */
@Composable
internal fun SwipeablePersonRow(person: Person, onClick: () -> Unit, onArchive: () -> Unit) {
    // The gesture and click callbacks are not suspend functions, so the Animatable updates run in
    // coroutines launched from this scope.
    val scope = rememberCoroutineScope()
    // Horizontal offset of the row in pixels. 0 is the resting position, and a negative value
    // shifts the row left, uncovering the action behind it.
    val offsetX = remember { Animatable(0f) }
    // 88 dp converted to pixels for the current density, passed to the offset helpers as the
    // reveal distance.
    val revealWidthPx = with(LocalDensity.current) { 88.dp.toPx() }
    Box(modifier = Modifier.fillMaxWidth()) {
        // The action row fills the box behind the person row and is aligned to the end, so it
        // shows only where the row has moved aside.
        Row(modifier = Modifier.matchParentSize(), horizontalArrangement = Arrangement.End) {
            // Tapping Archive launches the close animation and calls onArchive right away, without
            // waiting for the animation to finish.
            SwipeAction(stringResource(R.string.action_archive), AccentOrange) {
                scope.launch { resetOffset(offsetX) }
                onArchive()
            }
        }
        // Each drag delta goes to snapOffset in its own coroutine together with the reveal width.
        // When the drag ends, settleOffset receives the fling velocity and the same width.
        Box(
            modifier = Modifier
                .offset { IntOffset(offsetX.value.roundToInt(), 0) }
                .draggable(
                    state = rememberDraggableState { delta -> scope.launch { snapOffset(offsetX, delta, revealWidthPx) } },
                    orientation = Orientation.Horizontal,
                    onDragStopped = { velocity -> settleOffset(offsetX, revealWidthPx, velocity) }
                )
        ) {
            // While the row is shifted left, a tap only closes it. Only a row at offset 0 or more
            // forwards the tap to onClick.
            PersonRow(person) { if (offsetX.value < 0f) scope.launch { resetOffset(offsetX) } else onClick() }
        }
    }
}

/** Opens the given person. */
internal class OpenPersonAction(
    private val onNavigateToPerson: (Person) -> Unit,
    private val person: Person,
) : () -> Unit {
    /**
     * Passes the stored person to the stored callback, so a click handler can be an object that
     * carries its inputs as fields.
     */
    override fun invoke() {
        onNavigateToPerson(person)
    }
}

/** Archives the given person. */
internal class PersonSwipeAction(
    private val viewModel: DebtsViewModel,
    private val person: Person,
) : () -> Unit {
    /**
     * Calls archivePerson on the stored view model with the stored person.
     */
    override fun invoke() {
        viewModel.archivePerson(person)
    }
}
