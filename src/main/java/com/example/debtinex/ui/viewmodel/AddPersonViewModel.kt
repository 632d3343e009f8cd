/*
 * Saves a new person, with a name and currency codes, through the injected PersonRepository.
 */
package com.example.debtinex.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.debtinex.data.repository.PersonRepository
import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class AddPersonViewModel @Inject constructor(
    private val personRepository: PersonRepository
) : ViewModel() {
    /**
     * The save runs in viewModelScope and is cancelled if the view model is cleared. onDone runs
     * only after the repository call finishes without throwing.
     */
    fun addPerson(name: String, currencies: List<String>, onDone: () -> Unit): Job {
        return viewModelScope.launch {
            personRepository.addPerson(name, currencies)
            onDone()
        }
    }
}
