package com.example.dayamayeni

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.withTimeout

/**
 * Misafir girişini başlatır:
 * 1. Anonymous Firebase Auth
 * 2. IP çakışması kontrolü
 * 3. OK ise → Firebase'e session yaz + kullanıcı profili kaydet
 * 4. Conflict ise → çıkış yap, uyarı göster
 */
suspend fun guestLogin(
    activity: MainActivity,
    context: Context,
    isLoggingIn: MutableState<Boolean>,
    currentUser: MutableState<UserProfile?>
) {
    isLoggingIn.value = true
    try {
        // 1) Anonymous Auth — 10s timeout
        val result = withTimeout(10_000L) { activity.signInAnonymously() }
        val firebaseUser = result.user
        if (firebaseUser == null) {
            Toast.makeText(context, context.getString(R.string.guest_login_failed), Toast.LENGTH_LONG).show()
            return
        }

        // 2) IP çakışması kontrolü — 6s timeout
        val sessionCheck = try {
            withTimeout(6_000L) { activity.sessionCheck(context) }
        } catch (e: Exception) {
            Log.w("GuestLogin", "IP kontrolü zaman aşımı, izin veriliyor: ${e.message}")
            SessionManager.SessionCheckResult.OK
        }
        if (sessionCheck == SessionManager.SessionCheckResult.GuestIpConflict) {
            activity.auth.signOut()
            Toast.makeText(context, context.getString(R.string.guest_network_taken), Toast.LENGTH_LONG).show()
            return
        }

        // 3) IP temiz → Firebase'e session yaz
        SessionManager.writeGuestSession(context, activity.database, firebaseUser.uid)

        // 4) Firestore'a kullanıcı profili kaydet — başarısız olsa da devam et
        val profile = UserProfile(
            name       = context.getString(R.string.guest_default_name),
            coin       = 10000,
            isGuest    = true,
            uid        = firebaseUser.uid
        )
        currentUser.value = profile
        try {
            withTimeout(5_000L) { activity.saveUserProfile(firebaseUser, profile) }
        } catch (e: Exception) {
            Log.w("GuestLogin", "Firestore yazımı başarısız (önemli değil): ${e.message}")
        }
    } catch (e: Exception) {
        Log.e("GuestLogin", "Misafir girişi başarısız: ${e.message}", e)
        Toast.makeText(
            context,
            context.getString(R.string.guest_login_failed_detail, e.localizedMessage ?: ""),
            Toast.LENGTH_LONG
        ).show()
    } finally {
        // HER durumda isLoggingIn false
        isLoggingIn.value = false
    }
}
