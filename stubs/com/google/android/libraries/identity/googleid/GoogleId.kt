// Stand-in for Google ID (com.google.android.libraries.identity.googleid, Google Maven only):
// the Google sign-in option and the ID token credential the Credential Manager stand-in hands out.
// GoogleIdTokens is the in-process issuer: it remembers which account each token it issued names,
// so the Firebase Auth stand-in can read the account back from the token, as Google's server would.
package com.google.android.libraries.identity.googleid

import android.net.Uri
import android.os.Bundle
import androidx.credentials.CredentialOption
import androidx.credentials.CustomCredential
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class GetGoogleIdOption private constructor(
    val filterByAuthorizedAccounts: Boolean,
    val serverClientId: String,
    val autoSelectEnabled: Boolean
) : CredentialOption() {
    class Builder {
        private var filter = true
        private var clientId = ""
        private var autoSelect = false
        fun setFilterByAuthorizedAccounts(filter: Boolean) = apply { this.filter = filter }
        fun setServerClientId(serverClientId: String) = apply { clientId = serverClientId }
        fun setAutoSelectEnabled(autoSelect: Boolean) = apply { this.autoSelect = autoSelect }
        fun build() = GetGoogleIdOption(filter, clientId, autoSelect)
    }
}

/** A Google account as the device holds it. */
data class GoogleAccount(val email: String, val displayName: String?, val photoUrl: String?)

/** Issues ID tokens and answers which account a token names (null for a token it never issued). */
object GoogleIdTokens {
    private val issued = ConcurrentHashMap<String, GoogleAccount>()
    fun issue(account: GoogleAccount): String {
        val token = "gid." + UUID.randomUUID()
        issued[token] = account
        return token
    }
    fun accountOf(idToken: String): GoogleAccount? = issued[idToken]
}

class GoogleIdTokenCredential private constructor(data: Bundle) : CustomCredential(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data) {
    val id: String = data.getString(KEY_ID) ?: ""
    val idToken: String = data.getString(KEY_ID_TOKEN) ?: ""
    val displayName: String? = data.getString(KEY_DISPLAY_NAME)
    val profilePictureUri: Uri? = data.getString(KEY_PICTURE)?.let(Uri::parse)

    companion object {
        const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        private const val KEY_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID"
        private const val KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN"
        private const val KEY_DISPLAY_NAME = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME"
        private const val KEY_PICTURE = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI"

        fun createFrom(data: Bundle) = GoogleIdTokenCredential(data)

        /** The credential data for [account] with a freshly issued ID token. */
        fun dataFor(account: GoogleAccount): Bundle = Bundle().apply {
            putString(KEY_ID, account.email)
            putString(KEY_ID_TOKEN, GoogleIdTokens.issue(account))
            putString(KEY_DISPLAY_NAME, account.displayName)
            putString(KEY_PICTURE, account.photoUrl)
        }
    }
}
