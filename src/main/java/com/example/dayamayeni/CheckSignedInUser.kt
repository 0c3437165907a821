/*
 * Restores a signed-in session at startup. It loads the user's Firestore document and signs out
 * guests and users who have no document. Otherwise it applies the once-per-day login streak and
 * coin bonus, publishes a UserProfile, then scans the Realtime Database tables for a game in
 * progress that includes this user. Results reach the caller only through the three MutableState
 * holders, and isLoadingAuth is cleared in every outcome, including when nobody is signed in.
 */
package com.example.dayamayeni

import android.util.Log
import androidx.compose.runtime.MutableState
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import java.text.SimpleDateFormat
import kotlinx.coroutines.tasks.await

suspend fun MainActivity.checkSignedInUser(
    currentUser: MutableState<UserProfile?>,
    activeRoomToResume: MutableState<String?>,
    isLoadingAuth: MutableState<Boolean>
) {
    try {
        val firebaseUser = auth.currentUser
        if (firebaseUser != null) {
            try {
                val userDoc = db.collection("users").document(firebaseUser.uid).get().await()
                if (userDoc.exists()) {
                    val isGuest = userDoc.getBoolean("isGuest") ?: false
                    if (isGuest) {
                        auth.signOut()
                        currentUser.value = null
                    } else {
                        // Daily login streak logic
                        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        val todayDate = sdf.format(Date())
                        val lastLoginDate = userDoc.getString("lastLoginDate") ?: ""
                        // A missing streak counts as 1, so a first-ever new-day login that is not
                        // a continuation stays at 1.
                        var loginStreak = userDoc.getLong("loginStreak")?.toInt() ?: 1
                        
                        // Dates are compared as formatted strings in the device's default time
                        // zone. A second login on the same day leaves the streak, coins and stored
                        // date untouched.
                        val isSameDay = lastLoginDate == todayDate
                        if (!isSameDay) {
                            // One day earlier, in milliseconds
                            val yesterdayDate = sdf.format(Date(System.currentTimeMillis() - 86400000L))

                            // Example: a stored streak of 3 with lastLoginDate equal to yesterday
                            // gives 4. Any older or missing date resets the streak to 1.
                            loginStreak = if (lastLoginDate == yesterdayDate) {
                                loginStreak + 1
                            } else {
                                1
                            }
                        }

                        // Calculate Daily Bonus
                        var currentCoin = userDoc.getLong("coin") ?: 200L
                        if (!isSameDay) {
                            // Base reward is 50, increases by 10 for each consecutive day (up to 100)
                            var reward = 50L + (loginStreak - 1) * 10L
                            reward = reward.coerceAtMost(100L)

                            // Subscription Bonus: +50% if active
                            val isSubscriber = (userDoc.getBoolean("isSubscriber") ?: false)
                            // The flag alone is not enough: a missing expiry reads as 0, which is
                            // never in the future, so the bonus is not applied.
                            val isActuallySub = isSubscriber &&
                                (userDoc.getLong("subscriptionExpiry") ?: 0L) > System.currentTimeMillis()
                            if (isActuallySub) {
                                // Integer arithmetic: 80 becomes 120 and the capped 100 becomes
                                // 150.
                                reward = 3L * reward / 2L
                            }

                            currentCoin += reward
                            // The update is not awaited, so the profile below uses the locally
                            // computed coin and streak values.
                            db.collection("users").document(firebaseUser.uid).update(
                                mapOf(
                                    "coin" to currentCoin,
                                    "lastLoginDate" to todayDate,
                                    "loginStreak" to loginStreak
                                )
                            )
                        }

                        // Absent fields fall back to defaults, for example 10000 points and zero
                        // counters.
                        val userData = UserProfile(
                            name = userDoc.getString("name") ?: firebaseUser.displayName ?: "Oyuncu",
                            avatarUrl = userDoc.getString("avatarUrl") ?: firebaseUser.photoUrl?.toString(),
                            points = userDoc.getLong("points")?.toInt() ?: 10000,
                            isGuest = false,
                            uid = firebaseUser.uid,
                            coin = currentCoin,
                            loginStreak = loginStreak,
                            howToPlaySeen = userDoc.getBoolean("howToPlaySeen") ?: false,
                            nicknameChangeCount = userDoc.getLong("nicknameChangeCount")?.toInt() ?: 0,
                            photoRewardGiven = userDoc.getBoolean("photoRewardGiven") ?: false,
                            totalMessagesSent = userDoc.getLong("totalMessagesSent")?.toInt() ?: 0,
                            isSubscriber = userDoc.getBoolean("isSubscriber") ?: false
                        )
                        currentUser.value = userData

                        val tablesSnap = database.getReference("tables").get().await()
                        for (roomSnap in tablesSnap.children) {
                            val state = roomSnap.child("state").value?.toString() ?: ""
                            val playersRaw = roomSnap.child("players").value
                            val playersMap = mutableMapOf<String, Any?>()
                            
                            // The players node can arrive as a map or as a list. Both are
                            // normalised into one string-keyed map, and null list slots are
                            // dropped.
                            when (playersRaw) {
                                is Map<*, *> -> {
                                    playersRaw.forEach { (k, v) -> playersMap[k.toString()] = v }
                                }
                                is List<*> -> {
                                    playersRaw.forEachIndexed { index, v -> 
                                        if (v != null) playersMap[index.toString()] = v
                                    }
                                }
                                else -> {}
                            }

                            // Only rooms in the playing state are checked. Player entries that are
                            // not maps are ignored, and the first matching room wins.
                            if (state == "playing") {
                                val players = playersMap.values.filterIsInstance<Map<*, *>>()
                                val inRoom = players.any { it["uid"] == firebaseUser.uid }
                                if (inRoom) {
                                    activeRoomToResume.value = roomSnap.key
                                    break
                                }
                            }
                        }
                    }
                } else {
                    auth.signOut()
                    currentUser.value = null
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("Auth", "User data fetch failed", e)
                // A profile already loaded stays signed in when only the table lookup failed.
                if (currentUser.value?.uid != firebaseUser.uid) {
                    auth.signOut()
                    currentUser.value = null
                }
            }
        }
    } finally {
        // Runs on success, on error and on cancellation, so the loading flag cannot stay set.
        isLoadingAuth.value = false
    }
}
