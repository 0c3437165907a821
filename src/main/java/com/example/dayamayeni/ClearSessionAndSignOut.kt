package com.example.dayamayeni

import android.content.Context
import android.util.Log

import androidx.compose.runtime.MutableState

/**
 * Çıkış yaparken oturum kaydını temizler, sonra oturumu kapatır:
 *  - Misafir için SessionManager.clearGuestSession çağrılır.
 *  - Üye hesap için SessionManager.clearSession çağrılır.
 * Hata olursa uyarı loglanır; çıkış yine de tamamlanır.
 */
internal suspend fun clearSessionAndSignOut(context: Context, activity: MainActivity, userState: MutableState<UserProfile?>) {
    // Captured first because userState is cleared at the end; a null profile skips every clearing
    // step.
    val uid = userState.value?.uid
    val isGuest = userState.value?.isGuest == true
    try {
        if (uid != null) {
            // Guests are cleared through activity.database, members through activity.db.
            if (isGuest) SessionManager.clearGuestSession(context, activity.database, uid)
            else SessionManager.clearSession(context, activity.db, uid)
        }
    } catch (e: Exception) {
        Log.w("SessionMgr", "clearSession hatası: ${e.message}")
    }
    // Müzik: bu hesabın kalıcı gizleme tercihi temizlenir.
    if (uid != null) MusicPlayerManager.clearPermanentHide(context, uid)
    // Reached even when session clearing threw, so logout always completes.
    activity.auth.signOut()
    userState.value = null
}
