/*
 * Compose UI tests of three screens: the coin salon's tiers, the settings screen and the row of
 * social links. Each test renders one screen with the application as LocalContext and drives it
 * through state it holds or through clicks. It then reads the semantics tree, counting nodes by
 * exact text or sampling pixels. Callbacks are lambdas that record their calls, so a check can
 * show that a locked tier or the fixed indicator switch calls nothing.
 */
package com.example.dayamayeni

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule val rule = createComposeRule()

    private fun show(content: @Composable () -> Unit) = rule.setContent {
        // Strings and resources resolve through the application context.
        CompositionLocalProvider(LocalContext provides RuntimeEnvironment.getApplication(), content = content)
    }
    /**
     * Matches exact text, so "🪙 200" and "Min 🪙 200" are counted separately.
     */
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun coinSalonShowsTiersLocksAndPicks() {
        // A balance of 1 000 coins, which lies between the second and third tier minimums checked
        // in the next test.
        val user = mutableStateOf<UserProfile?>(UserProfile("Oya", uid = "o", coin = 1_000))
        val picked = mutableListOf<Pair<String, Long>>()
        var back = 0
        show { CoinSalonScreen(user.value, onSelectTier = { id, fee -> picked += id to fee }, onBack = { back++ }) }

        // Each tier name, fee, winning and minimum appears exactly once.
        listOf("Çaylak", "Uzman", "Şampiyon", "Efsane", "🪙 50", "🪙 500", "🪙 800", "🪙 8000", "Min 🪙 200",
            "Min 🪙 1K", "Min 🪙 3K", "Min 🪙 10K", "🪙 1K").forEach { assertEquals(it, 1, count(it)) }
        assertEquals(2, count("🪙 200")) // beginner winnings, expert fee
        assertEquals(2, count("🪙 2000")) // champion winnings, legend fee
        // 1 000 coins open the beginner and expert tiers only.
        assertEquals(2, count("Katıl"))
        assertEquals(2, count("🔒"))
        listOf("Şampiyon", "Efsane", "Uzman", "Çaylak").forEach { rule.onNodeWithText(it).performClick() }
        // Clicks go from the top tier down; the two locked tiers call nothing, so only expert and
        // then beginner are picked, with fees 200 and 50.
        assertEquals(listOf("expert" to 200L, "beginner" to 50L), picked)
        rule.onNodeWithText("‹").performClick()
        assertEquals(1, back)

        // A guest is locked out whatever the balance.
        user.value = UserProfile("Misafir", isGuest = true, coin = 2_500_000)
        rule.waitForIdle()
        // All four tiers lock for a guest, and the balance of 2 500 000 shows as 2M.
        assertEquals(4, count("🔒"))
        assertEquals(1, count("🪙 2M"))
        rule.onNodeWithText("Çaylak").performClick()
        // The click on a tier adds nothing.
        assertEquals(2, picked.size)
    }

    @Test
    fun tierLocksAtEachMinimumAndBalanceBadge() {
        val user = mutableStateOf<UserProfile?>(null)
        show { CoinSalonScreen(user.value, onSelectTier = { _, _ -> }, onBack = {}) }
        // No profile: nothing open, balance 0.
        assertEquals(0, count("Katıl"))
        // With no profile the balance shows 0 and no tier opens.
        assertEquals(1, count("🪙 0"))
        val open = listOf(199L, 200L, 999L, 1_000L, 2_999L, 3_000L, 9_999L, 10_000L).map {
            user.value = UserProfile("P", uid = "p", coin = it)
            rule.waitForIdle()
            count("Katıl")
        }
        // Each minimum (200, 1 000, 3 000 and 10 000) opens one more tier, while a balance one
        // below it does not.
        assertEquals(listOf(0, 1, 1, 2, 2, 3, 3, 4), open)
        assertEquals(1, count("🪙 10K"))
        for ((coin, badge) in listOf(999L to "🪙 999", 1_999_999L to "🪙 1M")) {
            user.value = UserProfile("P", uid = "p", coin = coin)
            rule.waitForIdle()
            // 999 shows in full, while 1 999 999 shows as 1M, rounded down rather than to the
            // nearest million.
            assertEquals(1, count(badge))
        }
    }

    @Test
    fun settingsStepRoundsKeepIndicatorAndCallBack() {
        // rounds holds the chosen value, so the screen redraws after each change.
        val rounds = mutableStateOf(2)
        var confirmed = 0
        var back = 0
        var gostergeliChanges = 0
        show {
            SettingsScreen(rounds.value, { rounds.value = it }, isGostergeli = true, onGostergeliChange = { gostergeliChanges++ },
                onConfirm = { confirmed++ }, onBack = { back++ })
        }
        repeat(3) { rule.onNodeWithContentDescription("Azalt").performClick() }
        // Starting from 2, three decreases stop at 1.
        assertEquals(1, rounds.value)
        rule.onNodeWithText("1").assertExists()
        repeat(12) { rule.onNodeWithContentDescription("Artır").performClick() }
        // Starting from 1, twelve increases stop at 11.
        assertEquals(11, rounds.value)
        rule.onNodeWithText("11").assertExists()
        // The indicator switch is drawn on and offers nothing to toggle.
        rule.onNodeWithText("Göstergeli").performClick()
        rule.onAllNodes(isToggleable()).assertCountEquals(0)
        assertEquals(0, gostergeliChanges)
        rule.onNodeWithText("Kaydet").performClick()
        rule.onNodeWithText("Geri").performClick()
        // Save and back each call their callback exactly once.
        assertEquals(1 to 1, confirmed to back)

        // Decrease shows a minus: above its centre is gold, where the plus of increase is black.
        fun aboveCentre(cd: String) = rule.onNodeWithContentDescription(cd).captureToImage().toPixelMap()
            .let { it[it.width / 2, it.height / 3] }
        assertEquals(Color.Black, aboveCentre("Artır"))
        assertNotEquals(Color.Black, aboveCentre("Azalt"))
    }

    @Test
    fun socialLinksOpenTheirAddresses() {
        val opened = mutableListOf<String>()
        // The handler fails, as when no app opens a link: the row carries on.
        val handler = object : UriHandler {
            override fun openUri(uri: String) { opened += uri; throw IllegalStateException("no app") }
        }
        show { CompositionLocalProvider(LocalUriHandler provides handler) { SocialLinksRow() } }
        listOf("YouTube", "YouTube Music", "Spotify", "Apple Music", "TikTok", "Instagram")
            .forEach { rule.onNodeWithContentDescription(it).performClick() }
        // Each of the six icons opened its own address in click order, and the exception thrown on
        // the first click did not stop the rest.
        assertEquals(listOf(
            "https://www.youtube.com/@ExampleArtistMusic",
            "https://music.youtube.com/channel/UC0000000000000000000000",
            "https://open.spotify.com/intl-tr/artist/0000000000000000000000",
            "https://music.apple.com/tr/artist/exampleartist/0000000000",
            "https://tiktok.com/@exampleartistmusic",
            "https://www.instagram.com/exampleartistmusic"), opened)
    }
}
