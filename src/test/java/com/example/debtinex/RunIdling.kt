package com.example.debtinex

import android.os.Looper
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * Like runBlocking, but runs [block] off the main thread while the paused main looper keeps
 * running: a DataStore that the app collects on the main thread would otherwise deadlock a
 * runBlocking on the test (main) thread.
 */
@OptIn(DelicateCoroutinesApi::class)
fun <T> runIdling(block: suspend () -> T): T {
    val result = GlobalScope.async(Dispatchers.IO) { block() }
    while (!result.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return runBlocking { result.await() }
}
