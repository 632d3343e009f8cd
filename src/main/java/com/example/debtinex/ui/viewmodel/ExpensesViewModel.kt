/*
 * Holds the expense list, active categories and default currency as StateFlows shared within the
 * view model scope, and forwards each edit to the expense or category repository in its own
 * coroutine. The filtered list is recomputed whenever the full list, the selected filter or either
 * custom bound changes. Each write method returns its Job, so a caller can wait for the write to
 * finish or cancel it.
 */
package com.example.debtinex.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.debtinex.data.model.Expense
import com.example.debtinex.data.model.ExpenseCategory
import com.example.debtinex.data.preferences.SettingsManager
import com.example.debtinex.data.repository.ExpenseCategoryRepository
import com.example.debtinex.data.repository.ExpenseRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import java.util.Date
import java.util.UUID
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
class ExpensesViewModel @Inject constructor(
    private val expenseRepository: ExpenseRepository,
    private val categoryRepository: ExpenseCategoryRepository,
    private val settingsManager: SettingsManager
) : ViewModel() {

    private val _filter = MutableStateFlow(ExpenseFilter.TODAY)
    val filter: StateFlow<ExpenseFilter> = _filter.asStateFlow()

    /**
     * Both bounds start at the same instant, so CUSTOM before setCustomRange covers today
     * only.
     */
    private val _customStart = MutableStateFlow(Date())
    private val _customEnd = MutableStateFlow(Date())
    val customStart: StateFlow<Date> = _customStart.asStateFlow()
    val customEnd: StateFlow<Date> = _customEnd.asStateFlow()

    /**
     * The upstream collection stays active for 5 seconds after the last subscriber leaves, so a
     * short gap such as a configuration change does not restart it. Until the first emission,
     * subscribers see an empty list.
     */
    val allExpenses: StateFlow<List<Expense>> = expenseRepository.getAllExpenses()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * The bounds come from filter.toDateRange(start, end). combine re-emits when either custom
     * bound changes, even while a different filter is selected.
     */
    val filteredExpenses: StateFlow<List<Expense>> = combine(
        allExpenses, filter, customStart, customEnd
    ) { expenses, filter, start, end ->
        val range = filter.toDateRange(start, end)
        // Range is half-open: start inclusive, end exclusive
        expenses.filter { it.date >= range.start && it.date < range.end }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val categories: StateFlow<List<ExpenseCategory>> =
        categoryRepository.activeCategories
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * "UZS" is only the value seen before the settings flow first emits.
     */
    val defaultCurrency: StateFlow<String> = settingsManager.defaultCurrency
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "UZS")

    fun setFilter(f: ExpenseFilter) {
        _filter.value = f
    }

    /**
     * Each of the three writes is a separate input change, so filteredExpenses can emit once per
     * write rather than once for the whole call.
     */
    fun setCustomRange(start: Date, end: Date) {
        _customStart.value = start
        _customEnd.value = end
        _filter.value = ExpenseFilter.CUSTOM
    }

    /**
     * The insert runs in viewModelScope, so it is cancelled if the view model is cleared before it
     * finishes.
     */
    fun addExpense(
        amount: BigDecimal,
        currencyCode: String,
        date: Date,
        note: String?,
        categoryId: UUID?
    ): Job = viewModelScope.launch {
        expenseRepository.addExpense(amount, currencyCode, date, note, categoryId)
    }

    fun updateExpense(expense: Expense): Job = viewModelScope.launch {
        expenseRepository.updateExpense(expense)
    }

    fun deleteExpense(expense: Expense): Job = viewModelScope.launch {
        expenseRepository.deleteExpense(expense)
    }

    fun addCategory(name: String, icon: String, colorHex: String): Job = viewModelScope.launch {
        categoryRepository.addCategory(name, icon, colorHex)
    }

    fun seedCategoriesIfNeeded(): Job = viewModelScope.launch {
        categoryRepository.seedDefaultsIfNeeded()
    }
}
