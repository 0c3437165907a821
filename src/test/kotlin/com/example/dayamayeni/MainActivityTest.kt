/*
 * Starts the app through AppHost and checks that launch signs in an anonymous user and lands on
 * the lobby showing both salon cards. It also saves a screenshot of that screen.
 */
package com.example.dayamayeni

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun startSignsInAGuestAndShowsTheLobby() {
        val activity = AppHost.startApp(rule)
        val user = activity.auth.currentUser!!
        rule.onNodeWithText("Puanlı Salon").assertIsDisplayed()
        rule.onNodeWithText("Altınlı Salon").assertIsDisplayed()
        AppHost.savePng(rule)
        org.junit.Assert.assertTrue(user.isAnonymous)
    }
}
