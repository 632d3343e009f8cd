/*
 * Holds the immutable state of a CSV import screen: the current step, the chosen import type, the
 * parsed file or its error, the column mappings and the import results.
 */
package com.example.debtinex.ui.viewmodel

import com.example.debtinex.util.CsvData
import com.example.debtinex.util.DebtField
import com.example.debtinex.util.ExpenseField
import com.example.debtinex.util.ImportError

data class ImportUiState(
    val step: ImportStep = ImportStep.CHOOSE,
    val importType: ImportType = ImportType.EXPENSES,
    val csvData: CsvData? = null,
    val fileError: String? = null,
    val expenseMapping: Map<ExpenseField, Int?> = ExpenseField.values().associateWith { null },
    val debtMapping: Map<DebtField, Int?> = DebtField.values().associateWith { null },
    val importedCount: Int = 0,
    val importErrors: List<ImportError> = emptyList(),
)
