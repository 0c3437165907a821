// Stand-in for Firebase Authentication (com.google.firebase.auth, Google Maven only): one signed-in
// user per process. Anonymous sign-in makes a new random uid; Google sign-in reads the account
// from an ID token the Google ID stand-in issued, and the same account always gets the same uid.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.CompletedTask
import com.google.android.gms.tasks.Task
import com.google.android.libraries.identity.googleid.GoogleIdTokens
import java.util.UUID

class FirebaseUser(
    val uid: String,
    val displayName: String?,
    val photoUrl: Uri?,
    val email: String?,
    val isAnonymous: Boolean
)

class AuthResult(val user: FirebaseUser?)

open class AuthCredential(val provider: String)

class GoogleAuthCredential(val idToken: String?, val accessToken: String?) : AuthCredential("google.com")

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = GoogleAuthCredential(idToken, accessToken)
}

class FirebaseAuthInvalidCredentialsException(val errorCode: String, message: String) : Exception(message)

class FirebaseAuth private constructor() {
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signInAnonymously(): Task<AuthResult> =
        signIn(FirebaseUser(newUid(UUID.randomUUID().toString()), null, null, null, isAnonymous = true))

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val account = (credential as? GoogleAuthCredential)?.idToken?.let(GoogleIdTokens::accountOf)
            ?: return CompletedTask.failure(
                FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired.")
            )
        val user = FirebaseUser(
            newUid("google.com:" + account.email), account.displayName,
            account.photoUrl?.let(Uri::parse), account.email, isAnonymous = false
        )
        return signIn(user)
    }

    fun signOut() {
        currentUser = null
    }

    private fun signIn(user: FirebaseUser): Task<AuthResult> {
        currentUser = user
        return CompletedTask.success(AuthResult(user))
    }

    /** A 28-character uid like Firebase's, the same for the same seed. */
    private fun newUid(seed: String) =
        UUID.nameUUIDFromBytes(seed.toByteArray()).toString().replace("-", "").take(28)

    companion object {
        private val instance = FirebaseAuth()
        @JvmStatic
        fun getInstance() = instance
    }
}
