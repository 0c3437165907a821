package com.example.dayamayeni

import androidx.compose.ui.test.junit4.createComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's start command: runs the app under Robolectric and writes what it shows to a PNG. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule val rule = createComposeRule()

    @Test
    fun start() {
        AppHost.startApp(rule)
        println("App screen written to ${AppHost.savePng(rule)}")
    }
}
