/*
 * Exercises SessionManager's one-device and one-guest rules through a real MainActivity built
 * under Robolectric, against the test Firebase backends. Before each test, setUp builds a fresh
 * activity, empties the guestSessions tree, resets the function handlers and sets the network to
 * Wi-Fi. Each test then calls writes, checks, heartbeats and clears in order and reads the stored
 * data back to see their effect. Account sessions live in the activeSessions document of a
 * per-instance uid, and the guest session lives under this machine's guestSessions node. Timing
 * rules are tested by back-dating lastSeen, and the heartbeat loop is tested on virtual time.
 */
package com.example.dayamayeni

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.compose.runtime.mutableStateOf
import com.google.firebase.Timestamp
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.functions.FirebaseFunctions
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runTest
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.util.Date
import com.example.dayamayeni.SessionManager.SessionCheckResult.*

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private lateinit var activity: MainActivity
    // Read through the activity on every access, so it can only be used after setUp has built the
    // activity.
    private val db get() = activity.db
    private val database = FirebaseDatabase.getInstance()
    private val guestNode get() = database.getReference("guestSessions/127_0_0_1")
    // Taken from the nanosecond clock, so each test instance works on its own session document and
    // leftovers from other tests cannot conflict with it.
    private val uid = "s${System.nanoTime()}"
    private val session get() = db.collection("activeSessions").document(uid)
    // Reads the account session's lastSeen from the stored document; it is null when the field is
    // missing.
    private fun lastSeen() = session.get().getResult().getTimestamp("lastSeen")
    // A timestamp ms milliseconds before the real clock's now; for example, ago(60_000) is one
    // minute ago, the lower bound that a fresh heartbeat must pass.
    private fun ago(ms: Long) = Timestamp(Date(System.currentTimeMillis() - ms))

    @Before fun setUp() {
        AppHost.pointAtThisMachine()
        // Clears every guest session, so a guest left by an earlier test cannot block this
        // machine's address.
        database.getReference("guestSessions").removeValue()
        // Drops installed handlers and recorded calls, so each test sees only its own calls; with
        // no handler, a call fails, which deleteAccount's failure case uses.
        FirebaseFunctions.reset()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Gives the active network a Wi-Fi transport; on cellular the guest address check is
        // skipped, so without this the guest cases would not run.
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
    }

    @Test fun oneDevicePerAccountAndOneGuestPerAddress() = runBlocking {
        SessionManager.writeSession(activity, db, uid)
        assertEquals(OK, SessionManager.checkSession(activity, db, uid))
        // Only the device id changes, so the stored model is still this device's manufacturer and
        // model, and that is what the conflict reports.
        session.update("deviceId", "other-device")
        assertEquals(AccountConflict("${Build.MANUFACTURER} ${Build.MODEL}".trim()),
            SessionManager.checkSession(activity, db, uid))
        // The document now belongs to another device id, so clearing it from this device leaves it
        // in place.
        SessionManager.clearSession(activity, db, uid)
        assertTrue(session.get().getResult().exists())

        SessionManager.writeSession(activity, db, uid)
        // Back-dating lastSeen to the epoch makes the heartbeat's refresh visible.
        session.update("lastSeen", Timestamp(0, 0))
        SessionManager.heartbeat(activity, db, uid)
        assertTrue(lastSeen()!! > ago(60_000))
        SessionManager.clearSession(activity, db, uid)
        // Once the session is cleared, a heartbeat must not create the document again.
        SessionManager.heartbeat(activity, db, uid)
        assertFalse(session.get().getResult().exists())

        SessionManager.writeGuestSession(activity, database, "g1")
        assertEquals("g1", guestNode.child("uid").get().getResult().value)
        // The address already holds a guest, so a second guest is refused even on this same
        // device.
        assertEquals(GuestIpConflict, SessionManager.checkGuestSession(activity, database))
        guestNode.child("lastSeen").setValue(0L)
        SessionManager.heartbeatGuest(activity, database)
        assertTrue(guestNode.child("lastSeen").get().getResult().getValue(Long::class.java)!! > System.currentTimeMillis() - 60_000)
        // Clearing with a uid that does not own the guest node leaves the node in place; only the
        // owner's uid removes it.
        SessionManager.clearGuestSession(activity, database, "g2")
        assertTrue(guestNode.get().getResult().exists())
        SessionManager.clearGuestSession(activity, database, "g1")
        assertFalse(guestNode.get().getResult().exists())
    }

    @Test fun heartbeatLoopBeatsEveryThreeMinutes() = runTest {
        SessionManager.writeSession(activity, db, uid)
        session.update("lastSeen", Timestamp(0, 0))
        val user = mutableStateOf<UserProfile?>(UserProfile("A", uid = uid))
        // backgroundScope cancels the endless loop when the test ends, and the loop's delays run
        // on virtual time.
        backgroundScope.launch { sessionHeartbeatLoop(activity, activity, user) }
        // Beats fall on multiples of 180 000 ms and not at the start: at 179 999 ms nothing has
        // been written, and at 180 001 ms lastSeen is fresh; the second window likewise spans 359
        // 999 to 360 001 ms.
        advanceTimeBy(179_999)
        assertEquals(Timestamp(0, 0), lastSeen())
        advanceTimeBy(2)
        assertTrue(lastSeen()!! > ago(60_000))
        session.update("lastSeen", Timestamp(0, 0))
        advanceTimeBy(179_998)
        assertEquals(Timestamp(0, 0), lastSeen())
        advanceTimeBy(2)
        assertTrue(lastSeen()!! > ago(60_000))
    }

    @Test fun sessionsUnseenForFiveMinutesNoLongerBlock() = runBlocking {
        // Replaces the session with one held by another device, whose lastSeen is seen.
        fun other(seen: Timestamp?) = session.set(mapOf("deviceId" to "other", "deviceModel" to "Tab", "lastSeen" to seen))
        // Four minutes old still blocks; five minutes and one second no longer does, and a missing
        // lastSeen never blocks.
        other(ago(4 * 60_000))
        assertEquals(AccountConflict("Tab"), SessionManager.checkSession(activity, db, uid))
        other(ago(5 * 60_000 + 1_000))
        assertEquals(OK, SessionManager.checkSession(activity, db, uid))
        other(null)
        assertEquals(OK, SessionManager.checkSession(activity, db, uid))

        // The guest node follows the same cutoff, with lastSeen stored as epoch milliseconds
        // instead of a Timestamp.
        guestNode.setValue(mapOf("uid" to "x", "lastSeen" to System.currentTimeMillis() - 4 * 60_000))
        assertEquals(GuestIpConflict, SessionManager.checkGuestSession(activity, database))
        guestNode.setValue(mapOf("uid" to "x", "lastSeen" to System.currentTimeMillis() - 5 * 60_000 - 1_000))
        assertEquals(OK, SessionManager.checkGuestSession(activity, database))
    }

    // An anonymous sign-in gives the sign-out paths a real current user to remove.
    private fun signIn() = activity.auth.signInAnonymously().getResult().user!!

    @Test fun signingOutClearsOwnSessionAndHideFlag() = runBlocking {
        signIn()
        SessionManager.writeSession(activity, db, uid)
        MusicPlayerManager.hidePlayerPermanently(activity, uid)
        val user = mutableStateOf<UserProfile?>(UserProfile("A", uid = uid))
        // Deletes this device's session document and clears the hide flag stored for the uid, so
        // initVisibility still finds the player visible; it then signs out and empties the user
        // state.
        clearSessionAndSignOut(activity, activity, user)
        assertFalse(session.get().getResult().exists())
        assertTrue(MusicPlayerManager.isPlayerVisible)
        MusicPlayerManager.initVisibility(activity, uid)
        assertTrue(MusicPlayerManager.isPlayerVisible)
        assertNull(activity.auth.currentUser)
        assertNull(user.value)

        val g = signIn().uid
        SessionManager.writeGuestSession(activity, database, g)
        user.value = UserProfile("Misafir", isGuest = true, uid = g)
        // With a guest profile, the same call removes the guest node instead.
        clearSessionAndSignOut(activity, activity, user)
        assertFalse(guestNode.get().getResult().exists())

        signIn()
        user.value = UserProfile("A", uid = uid)
        val screen = mutableStateOf(GameScreen.COIN_SALON)
        // logOut also sends the screen back to ENTRY; signOutUser and SignOutTask only need to
        // leave no current user.
        logOut(activity, user, screen)
        assertEquals(GameScreen.ENTRY to null, screen.value to user.value)
        assertNull(activity.auth.currentUser)
        signIn()
        signOutUser(activity)
        assertNull(activity.auth.currentUser)
        signIn()
        SignOutTask(activity).run()
        assertNull(activity.auth.currentUser)
    }

    @Test fun deleteAccountReportsWhatTheServerAnswers() = runBlocking {
        val user = mutableStateOf<UserProfile?>(null)
        // Signs in again and sets the profile. It then installs the server's answer for
        // deleteUserData, or no handler at all when answer is null, runs deleteAccount to the end
        // and returns the toast it showed.
        fun delete(answer: ((Any?) -> Any?)?): String {
            signIn()
            user.value = UserProfile("A", uid = uid)
            if (answer == null) FirebaseFunctions.reset() else FirebaseFunctions.setHandler("deleteUserData", answer)
            runBlocking { deleteAccount(activity, uid, activity, user) }
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals(activity.getString(R.string.account_deleted), delete { mapOf("ok" to true) })
        assertNull(activity.auth.currentUser)
        assertNull(user.value)
        // The call goes to the europe-west1 region with no payload.
        assertEquals(FirebaseFunctions.Call("europe-west1", "deleteUserData", null), FirebaseFunctions.calls.last())

        // A reply with ok false and a list of errors still signs the user out, but reports a
        // partial deletion.
        assertEquals(activity.getString(R.string.account_deleted_partial),
            delete { mapOf("ok" to false, "errors" to listOf("friends")) })
        assertNull(activity.auth.currentUser)

        assertEquals("Hesap silinemedi: UNAVAILABLE", delete(null)) // no server
        // When the call fails, the account and the profile state are kept.
        assertNotNull(activity.auth.currentUser)
        assertNotNull(user.value)
    }
}
