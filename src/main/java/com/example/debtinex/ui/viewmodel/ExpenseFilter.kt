package com.example.debtinex.ui.viewmodel

/**
 * Period choices for narrowing the expense list.
 */
enum class ExpenseFilter { TODAY, THIS_WEEK, THIS_MONTH, THIS_YEAR, ALL, CUSTOM }
