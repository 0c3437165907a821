/*
 * Signs a user in with Google through Credential Manager and uses the returned ID token to sign in
 * to Firebase. It then asks SessionManager whether the account is in use elsewhere, and finally
 * loads or creates the user's Firestore document. The four Compose state holders belong to the
 * caller; this flow only writes results into them. isLoggingInState stays true while the flow runs
 * and is cleared in the finally block on every exit. A session conflict stores the user and device
 * model and stops before any session write or profile load.
 */
package com.example.dayamayeni

import android.util.Log
import android.widget.Toast
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.tasks.await

/**
 * Keeps no state of its own beyond the injected collaborators, so each execute call starts fresh
 * and reports only through the shared state holders.
 */
internal class GoogleSignInFlow(
    private val activity: MainActivity,
    private val credentialManager: CredentialManager,
    private val context: android.content.Context,
    private val isLoggingInState: androidx.compose.runtime.MutableState<Boolean>,
    private val pendingConflictUserState: androidx.compose.runtime.MutableState<FirebaseUser?>,
    private val conflictDeviceModelState: androidx.compose.runtime.MutableState<String>,
    private val currentUserState: androidx.compose.runtime.MutableState<UserProfile?>
) {

    /**
     * Must run in a coroutine because every external step is awaited. Early returns leave
     * currentUserState unchanged and show no toast.
     */
    suspend fun execute() {
        try {
            isLoggingInState.value = true
            // Credential manager'a Google Sign-In isteği gönderiyoruz.
            val googleIdOption = GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId(activity.getString(R.string.default_web_client_id))
                .setAutoSelectEnabled(false)
                .build()

            val request = GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build()

            Log.d("AuthError", "Credential request başlatıldı")
            // Suspends until the user picks an account. Cancelling the picker or having no
            // credential throws, which ends in the catch block's toast.
            val result = credentialManager.getCredential(context = context, request = request)
            Log.d("AuthError", "Credential alındı: ${result.credential.type}")

            // Bu blokta amaç: Credential'dan ID token almak, sonra tek bir signInWithCredential çağrısı yapmak.
            val credential = result.credential
            // The Google token may arrive as a typed credential or as a CustomCredential whose
            // data bundle is parsed by createFrom. Any other type yields null, and the elvis
            // returns silently.
            val googleIdToken = when (credential) {
                is GoogleIdTokenCredential -> credential.idToken
                is CustomCredential ->
                    if (
                        credential.type ==
                        GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
                    ) {
                        GoogleIdTokenCredential.createFrom(credential.data).idToken
                    } else {
                        Log.e("AuthError", "Tanımsız credential tipi: ${credential.type}")
                        null
                    }
                else -> {
                    Log.e("AuthError", "Tanımsız credential tipi: ${credential.type}")
                    null
                }
            } ?: return

            // The null argument is the access token; only the ID token is passed to Firebase.
            val firebaseCredential = GoogleAuthProvider.getCredential(googleIdToken, null)
            val firebaseUser = activity.auth.signInWithCredential(firebaseCredential).await().user
            Log.d("AuthError", "Firebase user: ${firebaseUser?.uid}")
            // A successful task with no user ends the flow without a message.
            if (firebaseUser == null) return

            // Bu blokta amaç: Oturum çakışmasını kontrol etmek; çakışma varsa çakışan kullanıcı ve cihaz modeli saklanır.
            when (val sessionResult = SessionManager.checkSession(context, activity.db, firebaseUser.uid)) {
                is SessionManager.SessionCheckResult.AccountConflict -> {
                    // At this point Firebase is already signed in, but no session is written and
                    // no profile is loaded, so the UI must resolve the conflict.
                    pendingConflictUserState.value = firebaseUser
                    conflictDeviceModelState.value = sessionResult.deviceModel
                    isLoggingInState.value = false
                    return
                }
                else -> {
                    // Any non-conflict result claims the session for this device before the
                    // profile is read.
                    SessionManager.writeSession(context, activity.db, firebaseUser.uid)
                }
            }

            val userRef = activity.db.collection("users").document(firebaseUser.uid)
            // Bu blokta amaç: Firestore'da kullanıcı yoksa profil açmak, varsa profili yüklemek.
            val userDoc = userRef.get().await()

            // Each field falls back in order. For example, a missing name uses the Google display
            // name, then "Oyuncu". Missing points and coin default to 10000 and 200, the same
            // values a new user gets. Stored longs are narrowed with toInt.
            if (userDoc.exists()) {
                currentUserState.value =
                    UserProfile(
                    name = userDoc.getString("name") ?: firebaseUser.displayName ?: "Oyuncu",
                    avatarUrl = userDoc.getString("avatarUrl") ?: firebaseUser.photoUrl?.toString(),
                    points = (userDoc.getLong("points") ?: 10000L).toInt(),
                    isGuest = false,
                    uid = firebaseUser.uid,
                    coin = userDoc.getLong("coin") ?: 200L,
                    loginStreak = (userDoc.getLong("loginStreak") ?: 1L).toInt(),
                    howToPlaySeen = userDoc.getBoolean("howToPlaySeen") ?: false,
                    nicknameChangeCount = (userDoc.getLong("nicknameChangeCount") ?: 0L).toInt(),
                    photoRewardGiven = userDoc.getBoolean("photoRewardGiven") ?: false,
                    totalMessagesSent = (userDoc.getLong("totalMessagesSent") ?: 0L).toInt(),
                    isSubscriber = userDoc.getBoolean("isSubscriber") ?: false
                )
            } else {
                // Fields not set here keep UserProfile's defaults. Fields not written below are
                // absent in Firestore and fall back to defaults on the next load.
                val newUser = UserProfile(
                    name = firebaseUser.displayName ?: "Oyuncu",
                    avatarUrl = firebaseUser.photoUrl?.toString(),
                    points = 10000,
                    isGuest = false,
                    uid = firebaseUser.uid,
                    coin = 200,
                    loginStreak = 1
                )
                // Bu blokta amaç: İlk girişte temel profil alanlarını oluşturmak.
                val todayForGoogle = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(java.util.Date())
                // set replaces the whole document. lastLoginDate is the device's local date
                // formatted as yyyy-MM-dd.
                userRef.set(mapOf(
                    "name" to newUser.name,
                    "avatarUrl" to newUser.avatarUrl,
                    "points" to newUser.points,
                    "isGuest" to false,
                    "coin" to newUser.coin,
                    "loginStreak" to newUser.loginStreak,
                    "lastLoginDate" to todayForGoogle
                )).await()
                // Assigned only after the write completes, so a failed write leaves no profile and
                // shows a toast.
                currentUserState.value = newUser
            }
            Log.d("AuthError", "currentUser set edildi: ${currentUserState.value?.name}")
        } catch (e: Exception) {
            Log.e("AuthError", "HATA: ${e.javaClass.simpleName} - ${e.message}", e)
            // The message is cut to 150 characters so the toast stays short.
            Toast.makeText(context, "Hata: ${e.javaClass.simpleName}: ${e.message?.take(150)}", Toast.LENGTH_LONG).show()
        } finally {
            // Runs on every exit path, including early returns and exceptions.
            isLoggingInState.value = false
        }
    }
}
