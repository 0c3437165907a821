package com.example.dayamayeni

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.tasks.await

/** Kullanıcının puanını Firestore'a yazar */
internal suspend fun setUserPoints(activity: MainActivity, user: UserProfile, newPts: Int, userState: MutableState<UserProfile?>) {
    try {
        // update fails if the user document does not exist; that and any write error land below,
        // never rethrown.
        activity.db.collection("users").document(user.uid).update("points", newPts).await()
    } catch (e: Exception) {
        // Yazım başarısız olursa yerel kullanıcı durumu verilen profile ayarlanır
        userState.value = user
    }
}
