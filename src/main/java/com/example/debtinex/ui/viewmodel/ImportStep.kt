/*
 * Four import stages, declared in order from CHOOSE to DONE.
 */
package com.example.debtinex.ui.viewmodel

enum class ImportStep { CHOOSE, MAP_COLUMNS, IMPORTING, DONE }
