/*
 * Backs the settings screen by exposing stored preferences, archived people and expense categories
 * as StateFlows, and by turning each user action into a coroutine in viewModelScope that calls one
 * settings or repository method. Every action returns its Job, so a caller can wait for it or
 * cancel it. The export functions read one snapshot of the data, pass it to ExportManager and hand
 * the resulting Uri to a callback.
 */
package com.example.debtinex.ui.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.debtinex.data.model.ExpenseCategory
import com.example.debtinex.data.model.Person
import com.example.debtinex.data.preferences.AppTheme
import com.example.debtinex.data.preferences.SettingsManager
import com.example.debtinex.data.repository.ExpenseCategoryRepository
import com.example.debtinex.data.repository.ExpenseRepository
import com.example.debtinex.data.repository.PersonRepository
import com.example.debtinex.data.repository.TransactionRepository
import com.example.debtinex.util.ExportManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val settingsManager: SettingsManager,
    private val personRepository: PersonRepository,
    private val transactionRepository: TransactionRepository,
    private val expenseRepository: ExpenseRepository,
    private val categoryRepository: ExpenseCategoryRepository
) : ViewModel() {

    /**
     * "UZS" is shown only until the first stored value arrives. WhileSubscribed(5000) keeps the
     * upstream collection running for five seconds after the last subscriber leaves, so a short
     * gap does not restart it.
     */
    val defaultCurrency: StateFlow<String> = settingsManager.defaultCurrency.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), "UZS"
    )

    val appTheme: StateFlow<AppTheme> = settingsManager.appTheme.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), AppTheme.SYSTEM
    )

    fun setDefaultCurrency(code: String): Job = viewModelScope.launch {
        settingsManager.setDefaultCurrency(code)
    }

    fun setTheme(theme: AppTheme): Job = viewModelScope.launch {
        settingsManager.setAppTheme(theme)
    }

    /**
     * The list starts empty until the repository emits, so a collector cannot tell "nothing
     * archived" from "not loaded yet".
     */
    val archivedPeople: StateFlow<List<Person>> = personRepository.getArchivedPeople().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    fun eraseDebts(): Job = viewModelScope.launch {
        personRepository.deleteAllDebts()
    }

    fun eraseExpenses(): Job = viewModelScope.launch {
        expenseRepository.deleteAllExpenses()
    }

    fun restorePerson(person: Person): Job = viewModelScope.launch {
        personRepository.restorePerson(person)
    }

    fun deletePerson(person: Person): Job = viewModelScope.launch {
        personRepository.deletePerson(person)
    }

    // ── Expense Categories ──
    val categories: StateFlow<List<ExpenseCategory>> = categoryRepository.activeCategories.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    val archivedCategories: StateFlow<List<ExpenseCategory>> = categoryRepository.archivedCategories.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    fun addCategory(name: String, icon: String, colorHex: String): Job = viewModelScope.launch {
        categoryRepository.addCategory(name, icon, colorHex)
    }

    fun archiveCategory(category: ExpenseCategory): Job = viewModelScope.launch {
        categoryRepository.archiveCategory(category)
    }

    fun restoreCategory(category: ExpenseCategory): Job = viewModelScope.launch {
        categoryRepository.restoreCategory(category)
    }

    fun updateCategory(category: ExpenseCategory, newName: String): Job = viewModelScope.launch {
        // Renames by copying the data class with only the name changed, so every other field of
        // the given category reaches the repository as it was.
        categoryRepository.updateCategory(category.copy(name = newName))
    }

    fun deleteCategory(category: ExpenseCategory): Job = viewModelScope.launch {
        categoryRepository.deleteCategory(category)
    }

    // ── Export ──
    fun exportExpenses(context: Context, onDone: (Uri) -> Unit): Job = viewModelScope.launch {
        // first() takes the current emission and stops collecting, so the file is a one-time
        // snapshot and later changes are not included.
        val expenses = expenseRepository.getAllExpenses().first()
        val uri = ExportManager.exportExpenses(context, expenses)
        // viewModelScope runs on the main dispatcher, so the callback can touch UI directly. If
        // the ViewModel is cleared before the export finishes, the coroutine is cancelled and
        // onDone is never called.
        onDone(uri)
    }

    fun exportDebts(context: Context, onDone: (Uri) -> Unit): Job = viewModelScope.launch {
        val people = personRepository.getAllActiveWithTransactions().first()
        val uri = ExportManager.exportDebts(context, people)
        onDone(uri)
    }

    fun exportAll(context: Context, onDone: (Uri) -> Unit): Job = viewModelScope.launch {
        val expenses = expenseRepository.getAllExpenses().first()
        // The two snapshots are read one after the other, not atomically, so a change made between
        // them can show up in one list but not the other.
        val people = personRepository.getAllActiveWithTransactions().first()
        val uri = ExportManager.exportAll(context, expenses, people)
        onDone(uri)
    }
}
