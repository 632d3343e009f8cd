/*
 * Drives a CSV import screen that reads a chosen file, guesses which columns hold which expense
 * and debt fields, lets the user adjust those guesses, and then writes the rows through the
 * repositories. All progress is kept in one ImportUiState flow. A successful load moves the step
 * to MAP_COLUMNS, startImport moves it to IMPORTING, and the import moves it to DONE with the
 * written count and the parse errors. startImport does nothing until loadCsvFile has stored
 * csvData. Debts are written in two passes so that children can point at parents created before
 * them.
 */
package com.example.debtinex.ui.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.debtinex.data.model.TransactionType
import com.example.debtinex.data.repository.ExpenseCategoryRepository
import com.example.debtinex.data.repository.ExpenseRepository
import com.example.debtinex.data.repository.PersonRepository
import com.example.debtinex.data.repository.TransactionRepository
import com.example.debtinex.util.CsvData
import com.example.debtinex.util.CsvParser
import com.example.debtinex.util.DebtField
import com.example.debtinex.util.ExpenseField
import com.example.debtinex.util.ImportManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ImportViewModel @Inject constructor(
    private val expenseRepository: ExpenseRepository,
    private val categoryRepository: ExpenseCategoryRepository,
    private val personRepository: PersonRepository,
    private val transactionRepository: TransactionRepository
) : ViewModel() {

    private val _state = MutableStateFlow(ImportUiState())
    val state: StateFlow<ImportUiState> = _state.asStateFlow()

    fun selectImportType(type: ImportType) {
        _state.update { it.copy(importType = type) }
    }

    /**
     * Clears any earlier fileError first, so a successful load leaves none. Any Throwable from
     * opening, parsing or the empty-header check becomes a fileError message, and step and
     * mappings stay unchanged. Both mappings are computed from the same headers, so switching the
     * import type later needs no reload.
     */
    fun loadCsvFile(context: Context, uri: Uri) {
        _state.update { it.copy(fileError = null) }
        try {
            val inputStream = context.contentResolver.openInputStream(uri)
                ?: throw IllegalStateException("Cannot open the selected file")
            val csvData = CsvParser.parse(inputStream)
            if (csvData.headers.isEmpty()) {
                throw IllegalStateException("File is empty or has no header row")
            }
            val autoExpenseMapping = ImportManager.autoMapExpenseColumns(csvData.headers)
            val autoDebtMapping = ImportManager.autoMapDebtColumns(csvData.headers)
            _state.update {
                it.copy(
                    step = ImportStep.MAP_COLUMNS,
                    csvData = csvData,
                    expenseMapping = autoExpenseMapping,
                    debtMapping = autoDebtMapping
                )
            }
        } catch (e: Throwable) {
            _state.update { it.copy(fileError = "Could not read file: ${e.message}") }
        }
    }

    /**
     * Adding the pair replaces any existing entry for that field, and a null index keeps the field
     * in the map with no column.
     */
    fun updateExpenseMapping(field: ExpenseField, columnIndex: Int?) {
        _state.update { current ->
            current.copy(expenseMapping = current.expenseMapping + (field to columnIndex))
        }
    }

    fun updateDebtMapping(field: DebtField, columnIndex: Int?) {
        _state.update { current ->
            current.copy(debtMapping = current.debtMapping + (field to columnIndex))
        }
    }

    /**
     * The state is read once, so the import uses the type and mapping current at this call, not
     * edits made afterwards.
     */
    fun startImport() {
        val s = _state.value
        val csv = s.csvData ?: return
        _state.update { it.copy(step = ImportStep.IMPORTING) }

        viewModelScope.launch {
            when (s.importType) {
                ImportType.EXPENSES -> importExpenses(csv, s.expenseMapping)
                ImportType.DEBTS -> importDebts(csv, s.debtMapping)
            }
        }
    }

    /**
     * Items are written in order, and a category is looked up or created by name only when the row
     * carries one. imported counts written rows, while rows that failed parsing come back
     * separately as result.errors.
     */
    private suspend fun importExpenses(csv: CsvData, mapping: Map<ExpenseField, Int?>) {
        val result = ImportManager.parseExpenses(csv.rows, mapping)
        var imported = 0

        for (parsed in result.items) {
            val catId: UUID? = parsed.categoryName?.let { categoryRepository.findOrCreateByName(it) }
            expenseRepository.addExpense(
                amount = parsed.amount,
                currencyCode = parsed.currencyCode,
                date = parsed.date,
                note = parsed.note,
                categoryId = catId
            )
            imported++
        }

        _state.update {
            it.copy(step = ImportStep.DONE, importedCount = imported, importErrors = result.errors)
        }
    }

    private suspend fun importDebts(csv: CsvData, mapping: Map<DebtField, Int?>) {
        val result = ImportManager.parseDebts(csv.rows, mapping)
        var imported = 0

        // First pass: root debts
        val newParentIdByExported = mutableMapOf<String, UUID>()
        // Maps each id from the file to the id the repository returned, so the second pass can
        // link children. A root with no exportedId is still written but can never be a parent.
        for (parsed in result.items) {
            if (parsed.parentExportedId != null) continue
            val personId = personRepository.findOrCreateByName(parsed.personName, parsed.currencyCode)
            // Any type string other than exactly "LEND" becomes BORROW, so a lowercase "lend"
            // would import as BORROW.
            val newId = transactionRepository.addTransaction(
                personId = personId,
                amount = parsed.amount,
                type = if (parsed.type == "LEND") TransactionType.LEND else TransactionType.BORROW,
                note = parsed.note,
                date = parsed.date,
                currencyCode = parsed.currencyCode
            )
            parsed.exportedId?.let { newParentIdByExported[it] = newId }
            imported++
        }

        // Second pass: children
        for (parsed in result.items) {
            // Roots were written in the first pass and are skipped here.
            val parentExp = parsed.parentExportedId ?: continue
            // ImportManager keeps only children whose parent is a root or an earlier child, so the
            // parent has a new id by now.
            val parentNewId = newParentIdByExported[parentExp] ?: continue
            val personId = personRepository.findOrCreateByName(parsed.personName, parsed.currencyCode)
            val newId = transactionRepository.addTransaction(
                personId = personId,
                amount = parsed.amount,
                type = if (parsed.type == "LEND") TransactionType.LEND else TransactionType.BORROW,
                note = parsed.note,
                date = parsed.date,
                currencyCode = parsed.currencyCode,
                parentTransactionId = parentNewId
            )
            // Registering the child's own id lets later rows point at it.
            parsed.exportedId?.let { newParentIdByExported[it] = newId }
            imported++
        }

        // For example, 3 roots and 2 children with known parents give importedCount 5, and rows
        // dropped by parseDebts appear only in importErrors.
        _state.update {
            it.copy(step = ImportStep.DONE, importedCount = imported, importErrors = result.errors)
        }
    }

    /**
     * Going back from MAP_COLUMNS keeps csvData and mappings but returns to CHOOSE. Going back
     * from DONE wipes all state, and the call is ignored on any other step, including IMPORTING.
     */
    fun goBack() {
        val s = _state.value
        when (s.step) {
            ImportStep.MAP_COLUMNS -> _state.update { it.copy(step = ImportStep.CHOOSE, fileError = null) }
            ImportStep.DONE -> _state.update { ImportUiState() }
            else -> {}
        }
    }

    /**
     * Replaces the whole state, dropping the file, the mappings and the results.
     */
    fun reset() { _state.value = ImportUiState() }
}
