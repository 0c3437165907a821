/*
 * Tests the friends panel and the presence code against FirebaseFirestore and FirebaseDatabase
 * instances under Robolectric. Data is seeded under ids suffixed with s, the panel is clicked
 * through the compose rule, and results are read back by path. The presence tests check lastSeen
 * stamps, disconnect cleanup by toggling the connection, and how listeners parse nodes of several
 * shapes into Compose state.
 */
package com.example.dayamayeni

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FriendsAndPresenceTest {
    @get:Rule val rule = createComposeRule()
    private val db = FirebaseFirestore.getInstance()
    private val rtdb = FirebaseDatabase.getInstance()
    private val s = System.nanoTime().toString()
    /**
     * node and doc call getResult without waiting, which throws unless the task is already
     * complete. They therefore depend on reads having finished by the time get() returns.
     */
    private fun node(path: String) = rtdb.getReference(path).get().getResult().value
    private fun doc(path: String) = db.document(path).get().getResult()
    private fun FirebaseFirestore.document(path: String) =
        collection(path.substringBeforeLast('/')).document(path.substringAfterLast('/'))

    /**
     * Restores the connection that the presence tests switch off, so later tests are not left
     * offline.
     */
    @After fun online() = rtdb.goOnline()

    @Test
    fun friendsPanelAcceptsRejectsBlocksAndShowsOnlineAndNotices() {
        val me = "me$s"
        val now = System.currentTimeMillis()
        // Cem's friendship is written on both sides so blocking can be seen removing both entries;
        // Fatma's is written only on mine.
        for (p in listOf("users/$me", "users/$me/friends/f$s", "users/$me/friends/c$s", "users/c$s/friends/$me"))
            db.document(p).set(mapOf("name" to if (p.endsWith("f$s")) "Fatma" else "Cem"))
        // Requests from Ali, Berk and Cem, each addressed to me, with fromUid matching that user's
        // id.
        listOf("a" to "Ali", "b" to "Berk", "c" to "Cem").forEach { (k, name) ->
            db.document("friendRequests/$k$s").set(mapOf("toUid" to me, "fromUid" to "$k$s", "fromName" to name))
        }
        rtdb.getReference("presence/f$s/lastSeen").setValue(now - 5_000)
        rtdb.getReference("presence/a$s/lastSeen").setValue(now - 61_000)
        rule.setContent {
            CompositionLocalProvider(LocalContext provides RuntimeEnvironment.getApplication()) {
                FriendsPanel(db, rtdb, UserProfile("Ben", uid = me), onDismiss = {}, inSalon = true)
            }
        }
        // Fatma (seen 5 s ago) online, Cem (no presence) not.
        rule.onNodeWithText("Çevrimiçi (1)").assertExists()
        rule.onNodeWithText("Çevrimdışı (1)").assertExists()

        // Accept Ali: both friend entries, the request gone, a notice for Ali.
        rule.onAllNodesWithContentDescription("Kabul et")[0].performClick()
        // waitUntil polls for up to 5 s because the panel's writes finish asynchronously after the
        // click.
        rule.waitUntil(5_000) { !doc("friendRequests/a$s").exists() }
        assertEquals("Ali", doc("users/$me/friends/a$s").getString("name"))
        assertEquals("Ben", doc("users/a$s/friends/$me").getString("name"))
        val notice = (node("notifications/a$s") as Map<*, *>).values.single() as Map<*, *>
        assertEquals(listOf("friend_accepted", me), listOf(notice["type"], notice["fromUid"]))
        // Ali (seen 61 s ago) is offline.
        rule.onNodeWithText("Çevrimdışı (2)").assertExists()

        // Reject Berk: only the request goes.
        rule.onAllNodesWithContentDescription("Reddet")[0].performClick()
        rule.waitUntil(5_000) { !doc("friendRequests/b$s").exists() }
        assertFalse(doc("users/$me/friends/b$s").exists())

        // Block Cem: blocked, the request and both friend entries gone.
        rule.onNodeWithText("Engelle").performClick()
        rule.waitUntil(5_000) { !doc("users/c$s/friends/$me").exists() }
        assertEquals(listOf("c$s"), doc("users/$me").get("blockedUsers"))
        assertFalse(doc("friendRequests/c$s").exists())
        assertFalse(doc("users/$me/friends/c$s").exists())
        rule.onNodeWithText("Bekleyen istekler").assertDoesNotExist()

        // A friend_accepted notice to me shows its toast and is removed.
        rtdb.getReference("notifications/$me").push()
            .setValue(mapOf("type" to "friend_accepted", "fromName" to "Deniz"))
        // The toast and the deletion show that the panel listens on my notifications node while it
        // is shown.
        assertEquals("Deniz arkadaşlık isteğini kabul etti!", ShadowToast.getTextOfLatestToast())
        assertNull(node("notifications/$me"))
    }

    @Test
    fun startWritesPresenceWithDisconnectCleanupAndStatusFollowsScreen() {
        val activity = AppHost.startApp(rule)
        val uid = activity.auth.currentUser!!.uid
        val pres = node("presence/$uid") as Map<*, *>
        assertEquals(listOf("Misafir", "online", true), listOf(pres["name"], pres["status"], pres["lastSeen"] is Long))
        // Dropping and restoring the connection fires the disconnect write that starting the app
        // registered, which removes the node.
        rtdb.goOffline()
        rtdb.goOnline()
        assertNull(node("presence/$uid"))

        val user = mutableStateOf<UserProfile?>(UserProfile("P", uid = "p$s"))
        val screen = mutableStateOf(GameScreen.SALON_TYPE)
        // Each screen is set before the call, so the status read back gives the mapping: coin
        // salon to "salon", game to "playing", settings to "online".
        val status = listOf(GameScreen.COIN_SALON, GameScreen.GAME, GameScreen.SETTINGS).map {
            screen.value = it
            runBlocking { updatePresenceStatus(activity, user, screen) }
            node("presence/p$s/status")
        }
        assertEquals(listOf("salon", "playing", "online"), status)
        // With no user the call writes nothing, so the status stays at the last written "online"
        // even though the screen is GAME.
        user.value = null
        screen.value = GameScreen.GAME
        runBlocking { updatePresenceStatus(activity, user, screen) }
        assertEquals("online", node("presence/p$s/status"))
    }

    @Test
    fun heartbeatStampsEvery30sUntilPresenceDisposableStopsIt() = runTest {
        val ref = rtdb.getReference("presence/h$s")
        ref.child("name").setValue("H")
        ref.onDisconnect().setValue(mapOf("name" to "stale"))
        val job = launch { presenceHeartbeat(ref) }
        advanceTimeBy(29_999); runCurrent()
        // No stamp at 29.999 s shows the heartbeat waits a full 30 s interval before its first
        // write.
        assertNull(node("presence/h$s/lastSeen"))
        advanceTimeBy(1); runCurrent()
        assertTrue((node("presence/h$s/lastSeen") as Long) > 0)
        ref.child("lastSeen").setValue(1L)
        advanceTimeBy(30_000); runCurrent()
        assertTrue((node("presence/h$s/lastSeen") as Long) > 1)

        // Disposing cancels the heartbeat job and removes the node at once.
        PresenceDisposable(job, ref).dispose()
        assertTrue(job.isCancelled)
        assertNull(node("presence/h$s"))
        advanceTimeBy(90_000); runCurrent()
        rtdb.goOffline()
        rtdb.goOnline()
        // The stale onDisconnect value set above does not appear after reconnecting, so dispose
        // also cleared the pending disconnect write.
        assertNull(node("presence/h$s"))
    }

    @Test
    fun onlineUsersListenerListsRecentUsersNewestFirst() {
        val now = System.currentTimeMillis()
        val ref = rtdb.getReference("online$s")
        ref.setValue(mapOf(
            "a" to mapOf("name" to "A", "lastSeen" to now - 30_000, "status" to "playing"),
            "b" to mapOf("name" to "B", "lastSeen" to now - 1_000, "avatarUrl" to "http://x/b.png"),
            "c" to mapOf("name" to "C", "lastSeen" to now - 90_000),
        ))
        val users = mutableStateOf<List<OnlinePresenceUser>>(emptyList())
        ref.addValueEventListener(OnlineUsersListener(users))
        // B, seen 1 s ago, comes before A, seen 30 s ago. C at 90 s is left out, and a missing
        // avatarUrl becomes null.
        assertEquals(listOf(OnlinePresenceUser("b", "B", "http://x/b.png", now - 1_000),
            OnlinePresenceUser("a", "A", null, now - 30_000, "playing")), users.value)
    }

    @Test
    fun presenceNodesOfOtherShapes() {
        val now = System.currentTimeMillis()
        // Numeric uids make the node list-shaped; entries that are lists, bare values or lack
        // lastSeen are skipped.
        val ref = rtdb.getReference("shapes$s")
        ref.setValue(mapOf(
            "0" to mapOf("name" to "Zero", "lastSeen" to now),
            "1" to mapOf("lastSeen" to now - 2_000, "avatarUrl" to "null"),
            "2" to listOf("x", "y"),
            "3" to "online",
            "4" to mapOf("name" to "NoStamp"),
        ))
        val users = mutableStateOf<List<OnlinePresenceUser>>(emptyList())
        ref.addValueEventListener(OnlineUsersListener(users))
        // Entry 1 has no name and shows "?", and the string "null" in avatarUrl is read as null.
        assertEquals(listOf(OnlinePresenceUser("0", "Zero", null, now), OnlinePresenceUser("1", "?", null, now - 2_000)), users.value)

        // Friends presence reads the same shapes: only friend "0", seen now, is online.
        val online = mutableStateOf<Set<String>>(emptySet())
        val friends = mutableStateOf(listOf("0", "2", "3", "4").map { FriendUser(it, it, null) })
        ref.addValueEventListener(FriendsPresenceListener(friends, online))
        assertEquals(setOf("0"), online.value)
        ref.child("0/lastSeen").setValue(now - 60_000)
        // The listener reacts to the change: a stamp 60 s old no longer counts as online.
        assertEquals(emptySet<String>(), online.value)
    }
}
