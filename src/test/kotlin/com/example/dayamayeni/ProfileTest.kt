/*
 * Runs the profile helpers against a set-up MainActivity's Firestore and reads fields back from a
 * user document whose uid is unique per run. The tests cover absolute and increment writes,
 * rollback of the local profile state when a write fails, the how-to-play prompt and reward,
 * push-token storage and the screen helpers. createDoc seeds the document where a test needs one.
 * The rollback test skips it, so every update there hits a missing document and fails.
 */
package com.example.dayamayeni

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.mutableStateOf
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private lateinit var activity: MainActivity
    private val uid = "p${System.nanoTime()}"
    private val user = UserProfile("A", uid = uid, coin = 100)
    /**
     * A getter, so the reference is built from the activity that setUp assigns.
     */
    private val ref get() = activity.db.collection("users").document(uid)
    private fun field(name: String) = ref.get().getResult().get(name)

    @Before fun setUp() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun createDoc() = ref.set(mapOf("name" to "A", "coin" to 100L, "points" to 10000L))

    @Test fun profileCoinsAndPointsAreWritten() = runBlocking {
        createDoc()
        val state = mutableStateOf<UserProfile?>(user.copy(coin = 300))
        updateCoin(activity, user, 150)
        // The coin is set to 150 rather than added: from 100 an increment would give 250.
        assertEquals(150L, field("coin"))
        setUserCoin(activity, user, 300, state)
        setUserPoints(activity, user, 12000, state)
        assertEquals(300L to 12000L, field("coin") to field("points"))
        assertEquals(300L, state.value!!.coin)
        incrementUserField(activity, user, "gamesPlayed")
        incrementUserField(activity, user, "gamesPlayed")
        // The field did not exist, and two increments bring it to 2.
        assertEquals(2L, field("gamesPlayed"))

        ProfileUpdateTask(activity, user, "B", "av", 250, 1, state).run()
        assertEquals(listOf("B", "av", 250L, 1L), listOf("name", "avatarUrl", "coin", "nicknameChangeCount").map(::field))
        // Builds a photo update whose ObjectRef holds a copy of the user with the given coin.
        suspend fun photo(real: Boolean, coin: Long) = PhotoProfileUpdateTask("C", "photo$coin", real,
            Ref.ObjectRef<UserProfile>().apply { element = user.copy(coin = coin) }, activity, user, state).run()
        photo(true, 350)
        assertEquals(listOf("C", "photo350", 350L, true), listOf("name", "avatarUrl", "coin", "photoRewardGiven").map(::field))
        photo(false, 999)
        // With real false the avatar still changes, but the coin stays at 350 and 999 is not
        // written.
        assertEquals("photo999" to 350L, field("avatarUrl") to field("coin"))

        updateUserProfileInFirestore(activity, user, user.copy(name = "E", avatarUrl = "z"))
        assertEquals(listOf("E", "z", false), listOf("name", "avatarUrl", "isGuest").map(::field))
        activity.saveUserProfile(FirebaseUser(uid, null, null, null, true), UserProfile("Misafir", uid = uid))
        // The document holds exactly these three fields, so saveUserProfile replaced the earlier
        // fields instead of merging.
        assertEquals(mapOf("name" to "Misafir", "points" to 10000L, "isGuest" to true), ref.get().getResult().data)
    }

    @Test fun aFailedWriteRollsTheLocalProfileBack() = runBlocking {
        val state = mutableStateOf<UserProfile?>(null)
        val writes = listOf<suspend () -> Unit>(
            { setUserCoin(activity, user, 500, state) },
            { setUserPoints(activity, user, 500, state) },
            { ProfileUpdateTask(activity, user, "B", "av", 500, 1, state).run() },
            { PhotoProfileUpdateTask("B", "av", true, Ref.ObjectRef<UserProfile>().apply { element = user }, activity, user, state).run() },
        )
        for (write in writes) {
            // Each write starts from a changed local profile. After its failed write the profile
            // must equal the original user again.
            state.value = user.copy(coin = 500, name = "B")
            write()
            assertEquals(user, state.value)
        }
        updateCoin(activity, user, 500)
        // updateCoin on the missing document does not create it.
        assertFalse(ref.get().getResult().exists())
    }

    @Test fun howToPlayIsAskedOnceAndRewardedOnce() = runBlocking {
        createDoc()
        val checked = mutableStateOf(false)
        val prompt = mutableStateOf(false)
        val current = mutableStateOf<UserProfile?>(user)
        howToPlayPromptCheck(false, checked, current, prompt)
        // With false as the first argument, neither checked nor the prompt is set.
        assertFalse(checked.value || prompt.value)
        howToPlayPromptCheck(true, checked, current, prompt)
        assertTrue(prompt.value)
        prompt.value = false
        howToPlayPromptCheck(true, checked, current, prompt)
        // checked is now true, so the prompt is not raised again.
        assertFalse(prompt.value)
        howToPlayPromptCheck(true, mutableStateOf(false), mutableStateOf(user.copy(howToPlaySeen = true)), prompt)
        // A user who has already seen the guide is not prompted, even with a fresh checked flag.
        assertFalse(prompt.value)

        val delta = mutableStateOf(0L)
        repeat(2) { howToPlayReward(activity, mutableStateOf(true), current, delta) }
        // Two calls pay the 50-coin reward once: coin goes from 100 to 150 and delta is 50.
        assertEquals(user.copy(coin = 150, howToPlaySeen = true), current.value)
        assertEquals(50L, delta.value)
        assertEquals(150L to true, field("coin") to field("howToPlaySeen"))

        ref.update("howToPlaySeen", false)
        // markHowToPlaySeen sets the flag back to true after it was cleared by hand.
        markHowToPlaySeen(activity, user)
        assertEquals(true, field("howToPlaySeen"))
    }

    @Test fun pushTokenIsStoredForMembersOnly() = runBlocking {
        createDoc()
        val asked = mutableListOf<String>()
        val launcher = ManagedActivityResultLauncher<String, Boolean> { asked += it }
        requestNotificationsAndToken(launcher, activity, mutableStateOf(user.copy(isGuest = true)))
        // A guest is not asked for permission and gets no token stored.
        assertEquals(emptyList<String>() to null, asked to field("fcmToken"))
        requestNotificationsAndToken(launcher, activity, mutableStateOf(user))
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked)
        // A member is asked for POST_NOTIFICATIONS once and gets the messaging token stored on the
        // document.
        assertEquals(FirebaseMessaging.getInstance().token.getResult(), field("fcmToken"))
    }

    @Test fun navigationHelpersSetTheirScreen() = runBlocking {
        val screen = mutableStateOf(GameScreen.SALON_TYPE)
        showCoinSalon(screen)
        assertEquals(GameScreen.COIN_SALON, screen.value)
        showEntry(screen)
        assertEquals(GameScreen.ENTRY, screen.value)
        screen.value = GameScreen.SALON
        activity.navigateToEntry(screen)
        // navigateToEntry and setEntryScreen each move from SALON to ENTRY.
        assertEquals(GameScreen.ENTRY, screen.value)
        screen.value = GameScreen.SALON
        setEntryScreen(screen)
        assertEquals(GameScreen.ENTRY, screen.value)
    }
}
