/*
 * Covers guest sign-in, Google sign-in and the restoring of a signed-in user at app start, through
 * a Robolectric MainActivity on Wi-Fi with no device accounts and no leftover guest sessions. The
 * sign-in helpers run the suspend flows to the end and return the resulting profile; the tests
 * then read the users, activeSessions and guestSessions data back. The restore tests seed a users
 * document for a new Google account, run checkSignedInUser, and check the streak, the coins, the
 * last login date and the table key it offers. One test moves the default time zone so that today
 * is the 1st of a month, and puts the zone back afterwards.
 */
package com.example.dayamayeni

import android.net.NetworkCapabilities
import androidx.compose.runtime.mutableStateOf
import androidx.credentials.CredentialManager
import com.google.android.libraries.identity.googleid.GoogleAccount
import com.google.android.libraries.identity.googleid.GoogleIdTokens
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.*

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private lateinit var activity: MainActivity
    private val db get() = activity.db
    // The guest-session node that belongs to this machine's address once
    // AppHost.pointAtThisMachine has run.
    private val guestNode get() = FirebaseDatabase.getInstance().getReference("guestSessions/127_0_0_1")
    // Reads a document snapshot by collection and id.
    private fun doc(coll: String, id: String) = db.collection(coll).document(id).get().getResult()

    @Before fun setUp() {
        AppHost.pointAtThisMachine()
        FirebaseDatabase.getInstance().getReference("guestSessions").removeValue()
        // Removes device accounts, so each Google test adds only the ones it needs.
        CredentialManager.clearDeviceAccounts()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHost.network(activity, NetworkCapabilities.TRANSPORT_WIFI)
    }

    // Runs guestLogin with fresh busy and user states and checks that busy is released afterwards,
    // whether the guest got in or was refused; returns the profile, or null.
    private fun guest(): UserProfile? {
        val user = mutableStateOf<UserProfile?>(null)
        val busy = mutableStateOf(false)
        runBlocking { guestLogin(activity, activity, busy, user) }
        assertFalse(busy.value)
        return user.value
    }

    @Test fun guestSignInWritesProfileAndSessionAndRefusesASecondGuest() {
        val user = guest()!!
        val uid = activity.auth.currentUser!!.uid
        // A new guest starts with 10000 coins under the name Misafir, and its users document and
        // guest node carry the same uid as the auth user.
        assertEquals(UserProfile("Misafir", coin = 10000, isGuest = true, uid = uid), user)
        assertEquals("Misafir", doc("users", uid).getString("name"))
        assertEquals(true, doc("users", uid).getBoolean("isGuest"))
        assertEquals(uid, guestNode.get().getResult().child("uid").value)

        // A second guest from the same address is refused, signed out and told the network is
        // taken, while the first guest keeps the node.
        assertNull(guest())
        assertNull(activity.auth.currentUser)
        assertEquals(activity.getString(R.string.guest_network_taken), ShadowToast.getTextOfLatestToast())
        assertEquals(uid, guestNode.get().getResult().child("uid").value)
    }

    @Test fun guestCheckIsSkippedWithoutAddressOrOnCellular() {
        guestNode.setValue(mapOf("uid" to "other", "lastSeen" to System.currentTimeMillis()))
        // Port 1 on the loopback address does not answer, so the address lookup fails; sign-in
        // still succeeds, and the other guest's node is neither checked nor replaced.
        SessionManager.publicIpUrl = "http://127.0.0.1:1/ip"
        assertNotNull(guest())
        assertEquals("other", guestNode.get().getResult().child("uid").value)

        // Restores the address lookup, but on cellular the guest check and the write are skipped
        // all the same.
        AppHost.pointAtThisMachine()
        AppHost.network(activity, NetworkCapabilities.TRANSPORT_CELLULAR)
        assertNotNull(guest())
        assertEquals("other", guestNode.get().getResult().child("uid").value)
    }

    @Test fun googleSignInCreatesLoadsStopsAtConflictAndTakesOver() = runBlocking {
        // A unique address makes the first execute create a new users document holding 200 coins.
        CredentialManager.addDeviceAccount("g${System.nanoTime()}@x.com", "Ayşe", "https://p/a.png")
        val busy = mutableStateOf(false)
        val pending = mutableStateOf<FirebaseUser?>(null)
        val model = mutableStateOf("")
        val user = mutableStateOf<UserProfile?>(null)
        val flow = GoogleSignInFlow(activity, CredentialManager.create(activity), activity, busy, pending, model, user)
        flow.execute()
        val uid = activity.auth.currentUser!!.uid
        assertEquals(UserProfile("Ayşe", "https://p/a.png", 10000, false, uid, 200, 1), user.value)
        assertEquals(200L, doc("users", uid).getLong("coin"))

        // The second execute finds the existing document and loads the stored coin count instead
        // of creating a new one.
        db.collection("users").document(uid).update("coin", 777L)
        user.value = null
        flow.execute()
        assertEquals(777L, user.value!!.coin)

        // A fresh session from another device stops the flow: pending keeps the signed-in Firebase
        // user, model shows the other device's model, and no profile is set.
        db.collection("activeSessions").document(uid).set(
            mapOf("deviceId" to "other-device", "deviceModel" to "Pixel 9", "lastSeen" to Timestamp.now()))
        user.value = null
        flow.execute()
        assertEquals(uid, pending.value!!.uid)
        assertEquals("Pixel 9", model.value)
        assertNull(user.value)

        // Taking over writes this device's id into the session and loads the stored profile.
        SessionLoginTask(activity, activity, pending.value!!, busy, user).run()
        assertEquals(SessionManager.getDeviceId(activity), doc("activeSessions", uid).getString("deviceId"))
        assertEquals(777L, user.value!!.coin)

        // With no accounts, the credential request fails; the error appears as a toast and busy is
        // cleared.
        CredentialManager.clearDeviceAccounts()
        flow.execute()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Hata: NoCredentialException"))
        assertFalse(busy.value)
    }

    // ---- restoring the user at start ----

    private val room = mutableStateOf<String?>(null)

    // Signs in with a Google token for a new address on each call, so every call is a separate
    // account; fields, when not null, become its users document, and null leaves the account with
    // no profile.
    private fun signIn(fields: Map<String, Any?>?): String {
        val token = GoogleIdTokens.issue(GoogleAccount("u${System.nanoTime()}@x.com", "Ali", null))
        val uid = activity.auth.signInWithCredential(GoogleAuthProvider.getCredential(token, null)).getResult().user!!.uid
        if (fields != null) db.collection("users").document(uid).set(fields)
        return uid
    }

    // Runs checkSignedInUser, asserts that the loading flag was cleared and returns the restored
    // profile, or null.
    private fun restore(): UserProfile? {
        val user = mutableStateOf<UserProfile?>(null)
        val loading = mutableStateOf(true)
        runBlocking { activity.checkSignedInUser(user, room, loading) }
        assertFalse(loading.value)
        return user.value
    }

    // The date offset whole days from today in the default time zone, in lastLoginDate's format;
    // for example, day(-1) is yesterday.
    private fun day(offset: Int) =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(System.currentTimeMillis() + offset * 86_400_000L))

    @Test fun checkSignedInUserAddsStreakBonusAndOffersTheTable() {
        // A last login yesterday with a streak of 2 raises the streak to 3 and adds 70 coins, from
        // 1000 to 1070, both in the state and in the document, and stamps today as the last login.
        val uid = signIn(mapOf("name" to "Ali", "coin" to 1000L, "loginStreak" to 2L, "lastLoginDate" to day(-1)))
        val key = "t${System.nanoTime()}"
        // A playing table that lists this uid among its players is offered back through room.
        FirebaseDatabase.getInstance().getReference("tables/$key").setValue(
            mapOf("state" to "playing", "players" to listOf(mapOf("uid" to "bot"), mapOf("uid" to uid))))
        val user = restore()!!
        assertEquals(3, user.loginStreak)
        assertEquals(1070L, user.coin)
        assertEquals(1070L, doc("users", uid).getLong("coin"))
        assertEquals(day(0), doc("users", uid).getString("lastLoginDate"))
        assertEquals(key, room.value)
    }

    @Test fun streakAcrossMonthEndGapSameDayAndSubscriberBonus() {
        // A clock zone in which today is the 1st of a month at noon.
        val now = System.currentTimeMillis()
        val utc = TimeZone.getTimeZone("UTC")
        // The 1st of the month that lies add months from now, at 12:00 UTC.
        fun firstOfMonth(add: Int) = Calendar.getInstance(utc).apply {
            timeInMillis = now; add(Calendar.MONTH, add); set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 0)
        }
        // Picks whichever of this month's and next month's 1st is nearer, so its distance from now
        // is at most about half a month, which fits in Int milliseconds.
        val first = listOf(firstOfMonth(0), firstOfMonth(1)).minBy { Math.abs(it.timeInMillis - now) }
        // A UTC formatter, so dayBefore counts back from the chosen 1st with no local shift.
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = utc }
        fun dayBefore(n: Int) = fmt.format(Date(first.timeInMillis - n * 86_400_000L))
        val saved = TimeZone.getDefault()
        // A zone offset by first minus now, so local wall time at now reads as the chosen 1st at
        // noon and dayBefore(1) is the last day of the previous month.
        TimeZone.setDefault(SimpleTimeZone((first.timeInMillis - now).toInt(), "MonthStart"))
        try {
            fun check(streak: Int, coin: Long) {
                // Each check restores the account signed in just before it, so every case starts
                // from its own document.
                val user = restore()!!
                assertEquals(streak to coin, user.loginStreak to user.coin)
            }
            // A login yesterday across the month end continues the streak from 6 to 7 and pays 100
            // coins.
            signIn(mapOf("coin" to 0L, "loginStreak" to 6L, "lastLoginDate" to dayBefore(1)))
            check(7, 100L)
            // A two-day gap resets the streak to 1 and pays 50 coins.
            signIn(mapOf("coin" to 0L, "loginStreak" to 4L, "lastLoginDate" to dayBefore(2)))
            check(1, 50L)
            // A second login on the same day keeps the streak and pays nothing.
            signIn(mapOf("coin" to 0L, "loginStreak" to 4L, "lastLoginDate" to dayBefore(0)))
            check(4, 0L)
            // Going from streak 1 to 2 pays 90 coins while a subscription is still running, and 60
            // once it has expired.
            signIn(mapOf("coin" to 0L, "loginStreak" to 1L, "lastLoginDate" to dayBefore(1),
                "isSubscriber" to true, "subscriptionExpiry" to now + 60_000))
            check(2, 90L)
            signIn(mapOf("coin" to 0L, "loginStreak" to 1L, "lastLoginDate" to dayBefore(1),
                "isSubscriber" to true, "subscriptionExpiry" to now - 60_000))
            check(2, 60L)
        } finally {
            // Restores the zone even when an assertion fails, so later tests keep the real
            // default.
            TimeZone.setDefault(saved)
        }
    }

    @Test fun aLoadedProfileStaysSignedInWhenTheTableLookupFails() {
        val uid = signIn(mapOf("name" to "Ali"))
        // An offline database makes the table lookup fail; the profile from the users document
        // must still come back, and the account must stay signed in.
        FirebaseDatabase.getInstance().goOffline()
        try {
            assertEquals(uid, restore()?.uid)
        } finally {
            FirebaseDatabase.getInstance().goOnline()
        }
        assertEquals(uid, activity.auth.currentUser?.uid)
    }

    @Test fun checkSignedInUserSignsOutAGuestOrAMissingProfile() {
        // A guest profile is not restored at start; both it and an account with no users document
        // are signed out.
        signIn(mapOf("name" to "G", "isGuest" to true))
        assertNull(restore())
        assertNull(activity.auth.currentUser)
        signIn(null)
        assertNull(restore())
        assertNull(activity.auth.currentUser)
    }
}
