/*
 * Holds the state and actions for one person, whose id comes from the saved navigation arguments.
 * The person and their transactions are streamed from PersonRepository into a StateFlow. The
 * currencies used by root transactions are derived from it: for example, root transactions in USD,
 * USD and EUR give [USD, EUR]. Each write launches a coroutine in viewModelScope and returns its
 * Job, so callers can wait for it. Person edits copy the most recently emitted person.
 */
package com.example.debtinex.ui.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.debtinex.data.model.Person
import com.example.debtinex.data.model.Transaction
import com.example.debtinex.data.model.TransactionType
import com.example.debtinex.data.repository.PersonRepository
import com.example.debtinex.data.repository.TransactionRepository
import com.example.debtinex.util.PersonPdfExporter
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import java.util.Date
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class PersonDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val personRepository: PersonRepository,
    private val transactionRepository: TransactionRepository,
) : ViewModel() {

    /**
     * Construction throws if the "personId" argument is missing (the !!) or is not a valid UUID
     * string.
     */
    private val personId: UUID = UUID.fromString(savedStateHandle.get<String>("personId")!!)

    /**
     * Starts as null until the repository emits. Collection stops five seconds after the last
     * subscriber leaves, so a brief gap such as a configuration change does not restart it.
     */
    val person: StateFlow<Person?> = personRepository.getPersonWithTransactions(personId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Only set and exposed here; no other method in this class reads it.
     */
    private val _selectedCurrency = MutableStateFlow<String?>(null)
    val selectedCurrency: StateFlow<String?> = _selectedCurrency.asStateFlow()

    // Currencies already used by root transactions of this person
    val lockedCurrencies: StateFlow<List<String>> = person
        .map { p -> p?.transactions?.filter { it.isRootTransaction }?.map { it.currencyCode }?.distinct() ?: emptyList() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun selectCurrency(code: String?) { _selectedCurrency.value = code }

    /**
     * The amount and details are passed through unchanged together with this person's id.
     */
    fun addTransaction(amount: BigDecimal, type: TransactionType, note: String, date: Date, currencyCode: String, parentTransactionId: UUID? = null): Job =
        viewModelScope.launch {
            transactionRepository.addTransaction(personId, amount, type, note, date, currencyCode, parentTransactionId)
        }

    fun deleteTransaction(transaction: Transaction): Job =
        viewModelScope.launch { transactionRepository.deleteTransaction(transaction) }

    fun updateTransaction(transaction: Transaction): Job =
        viewModelScope.launch { transactionRepository.updateTransaction(transaction) }

    fun updateReminderDate(date: Date?): Job =
        viewModelScope.launch {
            // Returns without saving if no person has been emitted yet. The copy keeps every other
            // field as last emitted.
            val p = person.value ?: return@launch
            personRepository.updatePerson(p.copy(reminderDate = date))
        }

    fun updatePersonName(name: String): Job =
        viewModelScope.launch {
            val p = person.value ?: return@launch
            personRepository.updatePerson(p.copy(name = name))
        }

    fun updatePersonCurrencies(currencies: List<String>): Job =
        viewModelScope.launch {
            val p = person.value ?: return@launch
            personRepository.updatePerson(p.copy(currencies = currencies))
        }

    fun updatePersonDetails(name: String, currencies: List<String>): Job =
        viewModelScope.launch {
            val p = person.value ?: return@launch
            personRepository.updatePerson(p.copy(name = name, currencies = currencies))
        }

    fun exportPdf(context: Context, onDone: (Uri) -> Unit): Job =
        viewModelScope.launch {
            val currentPerson = person.value ?: return@launch
            val uri = PersonPdfExporter.export(context, currentPerson)
            // Runs after the export returns, on viewModelScope's main dispatcher. It is never
            // called when no person is loaded.
            onDone(uri)
        }
}
