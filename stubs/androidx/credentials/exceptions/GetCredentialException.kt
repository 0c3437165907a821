// Stand-in for Credential Manager's exceptions (androidx.credentials.exceptions, Google Maven
// only): what getCredential throws on a device that holds no matching credential.
package androidx.credentials.exceptions

open class GetCredentialException(val type: String, val errorMessage: CharSequence? = null) :
    Exception(errorMessage?.toString())

class NoCredentialException(errorMessage: CharSequence? = null) :
    GetCredentialException("android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL", errorMessage)
