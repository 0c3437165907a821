/*
 * Signs a Firebase user into the app. It records a session, then loads the user's Firestore
 * profile or creates one on first login, and publishes the result in currentUserState.
 * isLoggingInState stays true for the whole run and is cleared in finally. Any failure other than
 * cancellation is logged, shown in a toast and ends with a Firebase sign-out.
 */
package com.example.dayamayeni

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.google.firebase.auth.FirebaseUser

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.tasks.await

class SessionLoginTask(
    private val context: Context,
    private val activity: MainActivity,
    private val user: FirebaseUser,
    private val isLoggingInState: MutableState<Boolean>,
    private val currentUserState: MutableState<UserProfile?>,
) {
    suspend fun run() {
        isLoggingInState.value = true
        try {
            // This runs before the profile read, so if it fails the load is skipped and the user
            // is signed out.
            SessionManager.writeSession(context, activity.db, user.uid)
            
            val userRef = activity.db.collection("users").document(user.uid)
            val doc = userRef.get().await()
            if (doc.exists()) {
                // Each missing field falls back to a default. The name falls back to the auth
                // display name and then a fixed string, and the avatar to the auth photo URL.
                // Points default to 10000 and coin to 200.
                val loadedUser = UserProfile(
                    name = doc.getString("name") ?: (user.displayName ?: "Oyuncu"),
                    avatarUrl = doc.getString("avatarUrl") ?: user.photoUrl?.toString(),
                    points = doc.getLong("points")?.toInt() ?: 10000,
                    isGuest = false,
                    uid = user.uid,
                    coin = doc.getLong("coin") ?: 200L,
                    loginStreak = doc.getLong("loginStreak")?.toInt() ?: 1,
                    howToPlaySeen = doc.getBoolean("howToPlaySeen") ?: false,
                    nicknameChangeCount = doc.getLong("nicknameChangeCount")?.toInt() ?: 0,
                    photoRewardGiven = doc.getBoolean("photoRewardGiven") ?: false,
                    totalMessagesSent = doc.getLong("totalMessagesSent")?.toInt() ?: 0,
                    isSubscriber = doc.getBoolean("isSubscriber") ?: false
                )
                currentUserState.value = loadedUser
            } else {
                // First login: create the profile document with starting values
                val newUser = UserProfile(
                    name = user.displayName ?: "Oyuncu",
                    avatarUrl = user.photoUrl?.toString(),
                    points = 10000,
                    isGuest = false,
                    uid = user.uid,
                    coin = 200L,
                    loginStreak = 1
                )
                // The date string uses the device's default locale and time zone, as year, month
                // and day joined by dashes.
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                // Fields left out of this map, such as howToPlaySeen, are not stored, so the next
                // load fills them from its defaults.
                userRef.set(mapOf(
                        "name" to newUser.name,
                        "avatarUrl" to newUser.avatarUrl,
                        "points" to newUser.points,
                        "isGuest" to false,
                        "coin" to newUser.coin,
                        "loginStreak" to newUser.loginStreak,
                        "lastLoginDate" to today
                    )).await()
                currentUserState.value = newUser
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the coroutine is not reported as a login failure and
            // does not sign the user out.
            throw e
        } catch (e: Exception) {
            Log.e("SessionMgr", "Force override hatası: ${e.message}", e)
            // The error text is cut to at most 100 characters before it goes into the message.
            Toast.makeText(context, context.getString(R.string.login_failed, e.message?.take(100) ?: ""), Toast.LENGTH_LONG).show()
            activity.auth.signOut()
        } finally {
            isLoggingInState.value = false
        }
    }
}
