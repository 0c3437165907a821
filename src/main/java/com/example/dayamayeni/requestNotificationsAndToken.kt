/*
 * For a signed-in non-guest user, this asks for the notification permission and saves the device's
 * messaging token on the user's Firestore document.
 */
package com.example.dayamayeni

import android.Manifest
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await

suspend fun requestNotificationsAndToken(launcher: ManagedActivityResultLauncher<String, Boolean>, activity: MainActivity, currentUser: MutableState<UserProfile?>) {
    val uid = currentUser.value?.uid ?: return
    if (currentUser.value?.isGuest == true) return
    // Only Android 13 and later have this runtime permission; launch does not wait for the user's
    // answer.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
    // The token is saved whatever the permission outcome, and any failure is silently dropped.
    try {
        val token = FirebaseMessaging.getInstance().token.await()
        activity.db.collection("users").document(uid).update("fcmToken", token).await()
    } catch (_: Exception) {}
}
