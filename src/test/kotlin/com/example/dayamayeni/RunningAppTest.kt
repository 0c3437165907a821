/*
 * Tests run the real MainActivity under Robolectric and render its content in a compose rule. They
 * wait on toasts and semantics nodes because listeners answer asynchronously. One test starts
 * signed out, with another uid's guest session already stored. The other seeds friend requests and
 * a notification for the signed-in player and follows the friends badge.
 */
package com.example.dayamayeni

import android.net.NetworkCapabilities
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The started app, where effects and listeners run off the main thread as the host resumes them. */
@RunWith(RobolectricTestRunner::class)
class RunningAppTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun aGuestRefusedAtStartIsWarnedAndSeesTheLobbyWithoutAPlayer() {
        AppHost.pointAtThisMachine()
        FirebaseAuth.getInstance().signOut()
        // A guest session held by another uid and last seen 60 seconds ago, written before
        // start-up so it is already there when the app starts.
        FirebaseDatabase.getInstance().getReference("guestSessions/127_0_0_1")
            .setValue(mapOf("uid" to "other", "lastSeen" to System.currentTimeMillis() - 60_000))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Reports a Wi-Fi connection for the activity.
        AppHost.network(activity, NetworkCapabilities.TRANSPORT_WIFI)
        rule.setContent { activity.content!!() }

        // Allows up to 20 seconds for the refusal toast, since the check runs asynchronously.
        rule.waitUntil(20_000) { ShadowToast.showedToast(activity.getString(R.string.guest_network_taken)) }
        rule.onNodeWithText("Puanlı Salon").assertIsDisplayed()
        assertNull(activity.auth.currentUser)
        // No node shows the guest name either.
        assertFalse(rule.onAllNodesWithText("Misafir", substring = true).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun friendsBadgeCountsThePlayersRequestsAndThePanelShowsAWaitingNotice() {
        val activity = AppHost.startApp(rule)
        val uid = activity.auth.currentUser!!.uid
        val requests = activity.db.collection("friendRequests")
        // Two requests go to the player and one goes elsewhere; each document id joins the sender
        // and the uid, so all three are distinct.
        listOf("a" to uid, "b" to uid, "c" to "someone-else").forEach { (from, to) ->
            requests.document("$from$uid").set(mapOf("toUid" to to, "fromUid" to from, "fromName" to from))
        }
        val notices = activity.database.getReference("notifications/$uid")
        notices.push().setValue(mapOf("type" to "friend_accepted", "fromName" to "Deniz"))
        fun badge(count: String) = rule.waitUntil(5_000) {
            rule.onAllNodes(hasContentDescription("Arkadaşlar") and hasText(count)).fetchSemanticsNodes().isNotEmpty()
        }
        // Only the two requests addressed to the player count.
        badge("2")

        rule.onNodeWithContentDescription("Arkadaşlar").performClick()
        rule.waitUntil(5_000) { ShadowToast.showedToast("Deniz arkadaşlık isteğini kabul etti!") }
        // Opening the panel shows the accepted-request toast and removes the player's
        // notifications.
        assertNull(notices.get().getResult().value)
        rule.onAllNodesWithContentDescription("Kabul et")[0].performClick()
        // Accepting one request lowers the badge to 1.
        badge("1")
    }
}
