package com.example.dayamayeni

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.tasks.await

/** Kullanıcının coin değerini Firestore'a yazar */
internal suspend fun setUserCoin(activity: MainActivity, user: UserProfile, newCoin: Long, userState: MutableState<UserProfile?>) {
    try {
        // update fails if the user document does not exist; that and any write error land below,
        // never rethrown.
        activity.db.collection("users").document(user.uid).update("coin", newCoin).await()
    } catch (e: Exception) {
        // Yazım başarısız olursa yerel kullanıcı durumu verilen profile ayarlanır
        userState.value = user
    }
}
