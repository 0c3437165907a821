// Stand-in for Jetpack Credential Manager (androidx.credentials, Google Maven only). The stand-in
// device holds no Google account until a run or a test adds one with
// CredentialManager.addDeviceAccount; getCredential then answers with the Google ID token
// credential of the first account, as a CustomCredential of the Google ID type (as the real
// service does), and with none it throws NoCredentialException.
package androidx.credentials

import android.content.Context
import android.os.Bundle
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleAccount
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.CopyOnWriteArrayList

abstract class Credential(val type: String, val data: Bundle)

open class CustomCredential(type: String, data: Bundle) : Credential(type, data)

abstract class CredentialOption

class GetCredentialRequest private constructor(val credentialOptions: List<CredentialOption>) {
    class Builder {
        private val options = mutableListOf<CredentialOption>()
        fun addCredentialOption(credentialOption: CredentialOption) = apply { options += credentialOption }
        fun build() = GetCredentialRequest(options.toList())
    }
}

class GetCredentialResponse(val credential: Credential)

class CredentialManager private constructor() {
    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
        val account = deviceAccounts.firstOrNull()
        if (account == null || request.credentialOptions.none { it is GetGoogleIdOption }) {
            throw NoCredentialException("No credentials available")
        }
        val data = GoogleIdTokenCredential.dataFor(account)
        return GetCredentialResponse(CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data))
    }

    companion object {
        private val deviceAccounts = CopyOnWriteArrayList<GoogleAccount>()

        fun create(context: Context) = CredentialManager()

        /** Test hook: the stand-in device now holds this Google account. */
        fun addDeviceAccount(email: String, displayName: String?, photoUrl: String? = null) {
            deviceAccounts += GoogleAccount(email, displayName, photoUrl)
        }

        /** Test hook: the device holds no account again. */
        fun clearDeviceAccounts() = deviceAccounts.clear()
    }
}
