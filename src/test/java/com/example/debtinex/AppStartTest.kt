package com.example.debtinex

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app through its real Application and MainActivity: the Debts tab shows with the
 * bottom bar. Also the README's start command: it prints the first screen's text and saves a PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnDebtsTabWithBottomBar() {
        val activity = compose.activity
        compose.onNodeWithText(activity.getString(R.string.nav_expenses)).assertExists()
        compose.onNodeWithText(activity.getString(R.string.nav_settings)).assertExists()
        compose.onAllNodesWithText(activity.getString(R.string.nav_debts))[0].assertExists()
        compose.onNodeWithText(activity.getString(R.string.debts_empty_title)).assertExists()

        println(compose.onRoot(useUnmergedTree = true).printToString())
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
