/*
 * Exposes the stored expense templates to the UI as a state stream and forwards add, update and
 * delete requests to the repository in coroutines tied to this view model. The view model never
 * edits the list itself; the UI sees a change only when the repository's flow emits it.
 */
package com.example.debtinex.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.debtinex.data.model.ExpenseTemplate
import com.example.debtinex.data.repository.ExpenseTemplateRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class TemplatesViewModel @Inject constructor(
    private val repository: ExpenseTemplateRepository
) : ViewModel() {

    /**
     * Holds an empty list until the repository first emits, and keeps collecting for 5000 ms after
     * the last subscriber leaves, so a brief gap such as a configuration change does not restart
     * it.
     */
    val templates: StateFlow<List<ExpenseTemplate>> = repository.getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Returns before the write finishes, and the write is cancelled if the view model is cleared
     * first.
     */
    fun addTemplate(name: String, categoryId: UUID?, amount: BigDecimal?, note: String?) {
        viewModelScope.launch { repository.add(name, categoryId, amount, note) }
    }

    fun updateTemplate(template: ExpenseTemplate) {
        viewModelScope.launch { repository.update(template) }
    }

    fun deleteTemplate(template: ExpenseTemplate) {
        viewModelScope.launch { repository.delete(template) }
    }
}
