package com.example.dayamayeni

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LobbyTest {
    @get:Rule val rule = createComposeRule()

    private fun waitFor(text: String, present: Boolean = true) = rule.waitUntil(5_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present
    }

    // To the coin salon and back: the lobby is composed afresh.
    private fun reenterLobby() {
        rule.onNodeWithText("Altınlı Salon").performClick()
        waitFor("Bir masa seviyesi seç")
        rule.onNodeWithText("‹").performClick()
        waitFor("Puanlı Salon")
    }

    @Test
    fun lobbyHeaderCardsDrawerAndFriendsPanel() {
        val activity = AppHost.startApp(rule)
        val uid = activity.auth.currentUser!!.uid
        val prefs = activity.getSharedPreferences("dayama_prefs", Context.MODE_PRIVATE)
        val userDoc = activity.db.collection("users").document(uid)
        fun status() = activity.database.getReference("presence/$uid/status").get().getResult().value

        // Header: the signed-in guest with coins and points.
        rule.onNodeWithText("🪙 10000   ⭐ 10000").assertIsDisplayed()

        // The ranked card calls onSelectRanked: the app moves to SALON, whose presence is "salon".
        assertEquals("online", status())
        rule.onNodeWithText("Puanlı Salon").performClick()
        rule.waitUntil(5_000) { status() == "salon" }

        // The coin card opens the coin salon, and its back returns (checked in reenterLobby).
        reenterLobby()

        // Drawer: each switch flips its label and saves its setting; close hides it.
        rule.onNodeWithContentDescription("Menü").performClick()
        waitFor("Ses: Açık")
        listOf("Ses", "Müzik", "Titreşim", "Sohbet").forEachIndexed { i, name ->
            rule.onAllNodes(isToggleable())[i].performClick()
            waitFor("$name: Kapalı")
        }
        assertFalse(prefs.getBoolean("sound_enabled", true))
        assertFalse(prefs.getBoolean("music_enabled", true))
        assertFalse(MusicPlayerManager.isMusicEnabled)
        assertFalse(prefs.getBoolean("vibration_enabled", true))
        rule.waitUntil(5_000) { userDoc.get().getResult().getBoolean("chatEnabled") == false }
        rule.onNodeWithContentDescription("Kapat").performClick()
        waitFor("Ses: Kapalı", present = false)

        // The chat flag is read back when the lobby opens, and a missing one reads as on.
        reenterLobby()
        rule.onNodeWithContentDescription("Menü").performClick()
        waitFor("Sohbet: Kapalı")
        rule.onNodeWithContentDescription("Kapat").performClick()
        userDoc.set(mapOf("name" to "Misafir"))
        reenterLobby()
        rule.onNodeWithContentDescription("Menü").performClick()
        waitFor("Sohbet: Açık")
        rule.onNodeWithContentDescription("Kapat").performClick()
        waitFor("Sohbet: Açık", present = false)

        // The friends panel opens from the header.
        rule.onNodeWithContentDescription("Arkadaşlar").performClick()
        waitFor("Henüz arkadaşın yok.")
    }
}
