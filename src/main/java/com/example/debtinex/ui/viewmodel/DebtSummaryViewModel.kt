/*
 * Turns the repository's stream of people and their transactions into per-currency totals of money
 * lent and borrowed, exposed as a StateFlow for the UI. Every emission is aggregated from scratch:
 * root transactions are split by sign into two maps keyed by currency code, which are then merged,
 * formatted and sorted.
 */
package com.example.debtinex.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.debtinex.data.model.Currency
import com.example.debtinex.data.repository.PersonRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import java.text.NumberFormat
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class DebtSummaryViewModel @Inject constructor(
    private val personRepository: PersonRepository
) : ViewModel() {

    /**
     * One row per currency; lent and borrowed are kept apart, and each formatted string puts the
     * whole-number amount before the symbol.
     */
    data class CurrencySummary(
        val code: String,
        val symbol: String,
        val lent: BigDecimal,
        val borrowed: BigDecimal,
        val formattedLent: String,
        val formattedBorrowed: String
    )

    /**
     * Shared while collected and kept alive 5 seconds after the last collector leaves, so a quick
     * configuration change does not restart the query; it starts as an empty list.
     */
    val summaries: StateFlow<List<CurrencySummary>> = personRepository
        .getAllActiveWithTransactions()
        .map { people ->
            val receivable = mutableMapOf<String, BigDecimal>()
            val payable = mutableMapOf<String, BigDecimal>()
            people.forEach { person ->
                person.transactions.filter { it.isRootTransaction }.forEach { tx ->
                    val net = tx.signedNetAmount
                    val code = tx.currencyCode
                    // Positive nets add to lent, negative ones add their absolute value to
                    // borrowed, and zero adds nothing; the two sides are never netted, so +100 and
                    // -30 in USD give lent 100 and borrowed 30.
                    when {
                        net > BigDecimal.ZERO ->
                            receivable[code] = (receivable[code] ?: BigDecimal.ZERO) + net
                        net < BigDecimal.ZERO ->
                            payable[code] = (payable[code] ?: BigDecimal.ZERO) + net.abs()
                    }
                }
            }
            // Uses the default locale with no decimals, so fractions are rounded half-even; 1234.5
            // becomes 1,234 in an English locale.
            val fmt = NumberFormat.getNumberInstance().apply { maximumFractionDigits = 0; isGroupingUsed = true }
            (receivable.keys + payable.keys).toSet().map { code ->
                val r = receivable[code] ?: BigDecimal.ZERO
                // The codes come from the union of both maps' keys, so a currency seen on only one
                // side still gets a row with zero on the other; rows are sorted by currency code.
                val p = payable[code] ?: BigDecimal.ZERO
                val sym = Currency.symbolFor(code)
                CurrencySummary(code, sym, r, p,
                    formattedLent = "${fmt.format(r)} $sym",
                    formattedBorrowed = "${fmt.format(p)} $sym")
            }.filter { it.lent > BigDecimal.ZERO || it.borrowed > BigDecimal.ZERO }
                .sortedBy { it.code }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
}
