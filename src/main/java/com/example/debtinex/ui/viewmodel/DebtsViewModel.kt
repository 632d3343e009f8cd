/*
 * Holds the list of people for the debts screen and narrows it by a search query and an
 * active-only toggle. The repository flow and both filter flows are combined, so a change to
 * either filter re-runs the filtering on the latest list without querying again. This class
 * changes no list itself: any update after archiving arrives through the repository flow.
 */
package com.example.debtinex.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.debtinex.data.model.Person
import com.example.debtinex.data.repository.PersonRepository
import com.example.debtinex.util.isNotZero
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class DebtsViewModel @Inject constructor(
    private val personRepository: PersonRepository
) : ViewModel() {

    // Filter state
    private val _searchQuery = MutableStateFlow("")
    /**
     * An empty query matches everyone; otherwise a name matches on a case-insensitive substring,
     * so "an" matches "Anna".
     */
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * Starts as true, so people whose balances are all zero stay hidden until the toggle is turned
     * off.
     */
    private val _showActiveOnly = MutableStateFlow(true)
    /**
     * Active-only keeps a person if any of their currencies has a non-zero total balance; a person
     * with no currencies is dropped.
     */
    val showActiveOnly: StateFlow<Boolean> = _showActiveOnly.asStateFlow()

    // All people
    val people: StateFlow<List<Person>> = personRepository.getAllActiveWithTransactions()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // Filtered list
    val filteredPeople: StateFlow<List<Person>> = combine(people, searchQuery, showActiveOnly) { list, query, activeOnly ->
        list
            .filter { person ->
                if (activeOnly) person.currencies.any { person.totalBalance(it).isNotZero() }
                else true
            }
            .filter { person ->
                if (query.isEmpty()) true
                else person.name.contains(query, ignoreCase = true)
            }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun setSearchQuery(q: String) { _searchQuery.value = q }
    fun setShowActiveOnly(active: Boolean) { _showActiveOnly.value = active }

    /**
     * Returns the launched Job so callers can wait for or cancel the archive; it is also cancelled
     * with the view model scope.
     */
    fun archivePerson(person: Person): Job =
        viewModelScope.launch { personRepository.archivePerson(person) }
}
