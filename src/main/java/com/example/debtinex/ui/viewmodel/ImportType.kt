/*
 * The two kinds of record an import can produce: expenses or debts.
 */
package com.example.debtinex.ui.viewmodel

enum class ImportType { EXPENSES, DEBTS }
