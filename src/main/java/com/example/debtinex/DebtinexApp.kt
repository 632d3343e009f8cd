package com.example.debtinex

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

/** Hilt's root; the base class is generated from the annotation. */
@HiltAndroidApp(Application::class)
class DebtinexApp : Hilt_DebtinexApp()
