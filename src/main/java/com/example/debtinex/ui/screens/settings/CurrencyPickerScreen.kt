/*
 * Holds the search text in local state and derives the visible currencies from Currency.search.
 * The results are remembered per query, so they are recomputed only when the typed text changes.
 * Each row shows the code, the name and a symbol from Currency.symbolFor, and a check mark appears
 * where the code equals the view model's defaultCurrency. A tap waits for the write job returned
 * by setDefaultCurrency before calling onNavigateBack.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.debtinex.R
import com.example.debtinex.data.model.Currency
import com.example.debtinex.ui.viewmodel.SettingsViewModel

/**
 * Searchable currency list; the current default is checked, and a tap makes the tapped currency
 * the default and goes back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CurrencyPickerScreen(
    onNavigateBack: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    val defaultCurrency by viewModel.defaultCurrency.collectAsState()
    var query by remember { mutableStateOf("") }
    // Keyed on the raw query but searched with the trimmed one. Typing "eur " therefore recomputes
    // the list, yet it searches the same text as "eur".
    val results = remember(query) { Currency.search(query.trim()) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_currency), fontWeight = FontWeight.Bold) },
                navigationIcon = { NavigateBackSurfaceLambda(onNavigateBack)() }
            )
        }
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                placeholder = { Text(stringResource(R.string.search_placeholder)) },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            )
            // The empty message is drawn above the LazyColumn, which stays in the layout with
            // nothing in it.
            if (results.isEmpty()) {
                Text(
                    stringResource(R.string.no_results),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                    modifier = Modifier.padding(16.dp)
                )
            }
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Rows are keyed by currency code, so codes must not repeat within results, as
                // LazyColumn rejects duplicate keys. Rows also keep their identity when the filter
                // changes.
                items(results, key = { it.code }) { currency ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Leave once stored: popping clears this screen's ViewModel and cancels the write.
                                viewModel.setDefaultCurrency(currency.code).invokeOnCompletion { onNavigateBack() }
                            }
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A fixed 56dp width lines up the names in one column whatever the length
                        // of the code.
                        Text(currency.code, fontWeight = FontWeight.SemiBold, modifier = Modifier.width(56.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(currency.name, fontSize = 16.sp)
                            Text(
                                Currency.symbolFor(currency.code),
                                fontSize = 13.sp,
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                            )
                        }
                        // defaultCurrency is compared with the code string, so at most one visible
                        // row carries the check when codes are unique.
                        if (currency.code == defaultCurrency) {
                            Icon(Icons.Default.Check, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                        }
                    }
                    HorizontalDivider(
                        modifier = Modifier.padding(start = 16.dp),
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
                    )
                }
            }
        }
    }
}
