/*
 * Form for adding a person: a name field and a searchable multi-select of currency codes. Save is
 * enabled only with a non-blank name and at least one code. It passes the trimmed name and the
 * list to the view model and leaves only when the view model calls back. NameFieldCard,
 * currencyItems and SearchField take their state from the caller as MutableState or plain values,
 * so other screens can reuse them with their own state. All form state here uses plain remember
 * and is lost if the activity is recreated.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.debtinex.R
import com.example.debtinex.data.model.Currency
import com.example.debtinex.ui.theme.accentBlue
import com.example.debtinex.ui.viewmodel.AddPersonViewModel
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import com.example.debtinex.data.preferences.SettingsManager
import kotlinx.coroutines.flow.first

/**
 * New person: a name and at least one currency; Save returns once the person is stored.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddPersonScreen(
    onBack: () -> Unit,
    viewModel: AddPersonViewModel = hiltViewModel()
) {
    // Empty until typed; isValid stays false while it is blank.
    val name = remember { mutableStateOf("") }
    // Codes in the order they were picked; this order is also the order in the "selected" line.
    val currencies = remember { mutableStateOf(listOf<String>()) }
    // Used to build a SettingsManager for a single read of the default currency.
    val context = LocalContext.current
    // New people start with the default currency selected.
    LaunchedEffect(Unit) { if (currencies.value.isEmpty()) currencies.value = listOf(SettingsManager(context).defaultCurrency.first()) }
    // Shared with the search field; the currency list is filtered by its current value.
    val query = remember { mutableStateOf("") }
    // Built once with the same name state, so it always reads the current text.
    val nameFieldContent = remember { NameFieldContent(name) }
    // Rebuilt only when a different onBack is passed in.
    val backButton = remember(onBack) { BackButton(onBack) }
    // Example: "  " with ["EUR"] gives false (blank name), and "Ana" with [] gives false (no
    // currency).
    val isValid = name.value.isNotBlank() && currencies.value.isNotEmpty()

    // Save sends the trimmed name and the current list, and navigates back only when the view
    // model calls its callback, so the screen stays open if that callback never runs.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(stringResource(R.string.add_person_title), fontSize = 17.sp, fontWeight = FontWeight.SemiBold) },
                navigationIcon = { backButton() },
                actions = {
                    TextButton(onClick = { viewModel.addPerson(name.value.trim(), currencies.value) { onBack() } }, enabled = isValid) {
                        Text(stringResource(R.string.action_save), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = MaterialTheme.colorScheme.background)
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        LazyColumn(modifier = Modifier.padding(padding)) {
            // The name card takes up a single list item.
            item { NameFieldCard(name) { inner -> nameFieldContent(inner) } }
            // Passing an empty locked list lets every currency be chosen or removed on this
            // screen.
            currencyItems(query, currencies, emptyList())
        }
    }
}

/** Single-line name field on a rounded surface; [decorationBox] draws the placeholder. */
@Composable
internal fun NameFieldCard(name: MutableState<String>, decorationBox: @Composable (@Composable () -> Unit) -> Unit) {
    // The outer 16dp padding is the margin; clipping and the background then give the rounded
    // card, and the inner padding spaces the text inside it.
    BasicTextField(
        value = name.value,
        onValueChange = { name.value = it },
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp),
        cursorBrush = SolidColor(accentBlue),
        singleLine = true,
        decorationBox = decorationBox
    )
}

/**
 * Currency choice: label, hint, the chosen codes, a search field and one row per matching
 * currency. Tapping a row adds or removes it; codes in [locked] stay chosen.
 */
internal fun LazyListScope.currencyItems(
    query: MutableState<String>,
    selected: MutableState<List<String>>,
    locked: List<String>
) {
    // The header is one item, so the label, hint, chosen codes and search field scroll together.
    item {
        SectionLabel(stringResource(R.string.currencies_label))
        Text(
            stringResource(R.string.currencies_hint),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            fontSize = 13.sp,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
        )
        // The "selected" line is hidden when nothing is chosen, for example before the default
        // currency has loaded.
        if (selected.value.isNotEmpty()) {
            Text(
                stringResource(R.string.currencies_selected, selected.value.joinToString(", ")),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                fontSize = 13.sp,
                color = accentBlue
            )
        }
        Spacer(Modifier.height(8.dp))
        SearchField(query.value) { query.value = it }
    }
    // Runs again whenever the query changes, because reading query.value here is tracked by the
    // LazyColumn content.
    val results = Currency.search(query.value)
    // An empty result shows a single message instead of the rows.
    if (results.isEmpty()) {
        item {
            Text(
                stringResource(R.string.no_results),
                modifier = Modifier.padding(32.dp),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
            )
        }
    }
    // Rows are keyed by index, not by code, so a row's state follows its position when the results
    // change.
    items(results.size) { index ->
        val currency = results[index]
        // Locked codes get a lock instead of a check, and their row is not clickable.
        CurrencyRow(currency, currency.code in selected.value, currency.code in locked) {
            // Toggles by value. Example: ["EUR"], tap USD → ["EUR", "USD"]; tap EUR → ["USD"].
            selected.value = if (currency.code in selected.value) selected.value - currency.code else selected.value + currency.code
        }
    }
}

@Composable
private fun CurrencyRow(currency: Currency, isSelected: Boolean, isLocked: Boolean, onToggle: () -> Unit) {
    // clickable(enabled = !isLocked) makes locked rows ignore taps, so onToggle never removes a
    // locked code.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .clickable(enabled = !isLocked, onClick = onToggle)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A fixed 56dp width for the code keeps the names aligned from row to row.
        Text(currency.code, modifier = Modifier.width(56.dp), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Text(currency.name, modifier = Modifier.weight(1f), fontSize = 15.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f))
        Text(Currency.symbolFor(currency.code), fontSize = 15.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
        Spacer(Modifier.width(8.dp))
        // The lock wins over the check; with neither, a 20dp Spacer holds the slot so columns stay
        // aligned.
        when {
            isLocked -> Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f))
            isSelected -> Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(20.dp), tint = accentBlue)
            else -> Spacer(Modifier.size(20.dp))
        }
    }
}

/** Rounded search field with a placeholder; used for people and for currencies. */
@Composable
internal fun SearchField(query: String, onQueryChange: (String) -> Unit) {
    // Clipping comes before the tinted background, so the tint has rounded corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Search, contentDescription = null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f))
        Spacer(Modifier.width(6.dp))
        // The decoration draws the placeholder only while the query is empty, and always draws
        // inner afterwards, so the text and cursor still appear.
        BasicTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.weight(1f),
            textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp),
            cursorBrush = SolidColor(accentBlue),
            singleLine = true,
            decorationBox = { inner ->
                if (query.isEmpty()) Text(stringResource(R.string.search_placeholder), fontSize = 16.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f))
                inner()
            }
        )
    }
}
