/*
 * Serves a detail screen for one transaction of one person: it shows the person's name and the
 * transaction, adds, edits or deletes child transactions, and exports the transaction as a PDF.
 * Both ids come from navigation arguments. One person flow feeds both the name and the
 * transaction, so each updates whenever the repository emits. Writes run in viewModelScope, and
 * the returned Job lets callers wait for them.
 */
package com.example.debtinex.ui.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.debtinex.data.model.Transaction
import com.example.debtinex.data.model.TransactionType
import com.example.debtinex.data.repository.PersonRepository
import com.example.debtinex.data.repository.TransactionRepository
import com.example.debtinex.util.TransactionPdfExporter
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import java.util.Date
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class TransactionDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val personRepository: PersonRepository,
    private val transactionRepository: TransactionRepository
) : ViewModel() {

    /**
     * A missing argument makes checkNotNull throw, and a malformed one makes UUID.fromString
     * throw, so the ViewModel fails at creation.
     */
    private val personId: UUID = UUID.fromString(checkNotNull(savedStateHandle["personId"]))
    private val transactionId: UUID = UUID.fromString(checkNotNull(savedStateHandle["transactionId"]))

    /**
     * Shared upstream for both derived flows. WhileSubscribed(5000) keeps it collecting for 5 s
     * after the last subscriber leaves, so a quick configuration change does not restart the
     * query. It holds null until the first emission.
     */
    private val person = personRepository.getPersonWithTransactions(personId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val personName: StateFlow<String> = person.map { it?.name ?: "" }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    // The transaction shown on this screen, looked up among the person's transactions
    val transaction: StateFlow<Transaction?> = person.map { p ->
        p?.transactions?.find { it.id == transactionId }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    fun addChildTransaction(amount: BigDecimal, type: TransactionType, note: String, date: Date): Job =
        viewModelScope.launch {
            // If the person has not loaded or the transaction is not among its transactions,
            // nothing is added.
            val parent = transaction.value ?: return@launch
            // The child always takes the parent's currency code.
            transactionRepository.addTransaction(
                personId = personId,
                amount = amount,
                type = type,
                note = note,
                date = date,
                currencyCode = parent.currencyCode,
                parentTransactionId = transactionId
            )
        }

    fun updateChild(child: Transaction): Job =
        viewModelScope.launch { transactionRepository.updateTransaction(child) }

    fun deleteChild(child: Transaction): Job =
        viewModelScope.launch { transactionRepository.deleteTransaction(child) }

    fun exportPdf(context: Context, onDone: (Uri) -> Unit): Job =
        viewModelScope.launch {
            val txn = transaction.value ?: return@launch
            // The name is an empty string if the person has not loaded yet.
            val uri = TransactionPdfExporter.export(context, txn, personName.value)
            onDone(uri)
        }
}
