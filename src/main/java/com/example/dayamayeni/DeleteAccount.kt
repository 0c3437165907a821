/*
 * Asks the "deleteUserData" callable function in europe-west1 to remove the user's data, then
 * clears the locally hidden songs, signs out, nulls the shared user state and shows a Toast. The
 * reply's "ok" flag picks the full or partial message. If the call throws, none of the local
 * cleanup runs and the user stays signed in.
 */
package com.example.dayamayeni

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.tasks.await

suspend fun deleteAccount(
    context: Context,
    uid: String,
    activity: MainActivity,
    currentUser: MutableState<UserProfile?>
) {
    try {
        // Tek çağrıyla tüm temizliği yap
        val functions = Firebase.functions("europe-west1")
        val result = functions.getHttpsCallable("deleteUserData").call().await()

        @Suppress("UNCHECKED_CAST")
        val data = result.data as? Map<String, Any?>
        // A reply that is not a map, or lacks a Boolean "ok", counts as false and gives the
        // partial message.
        val ok = data?.get("ok") as? Boolean ?: false

        // Cihazda gizlenmiş şarkı listesini vb. temizle
        MusicPlayerManager.clearPermanentHide(context, uid)

        // Auth çıkış ve local state’i temizle
        activity.auth.signOut()
        // Local cleanup happens whether ok is true or false.
        currentUser.value = null

        if (ok) {
            Toast.makeText(
                context,
                context.getString(R.string.account_deleted),
                Toast.LENGTH_LONG
            ).show()
        } else {
            // A missing errors list logs an empty string; items are joined with ", ".
            val errs = (data?.get("errors") as? List<*>)?.joinToString().orEmpty()
            Log.w("DeleteAccount", "Kısmi silme: $errs")
            Toast.makeText(
                context,
                context.getString(R.string.account_deleted_partial),
                Toast.LENGTH_LONG
            ).show()
        }

    } catch (e: Exception) {
        Log.w("DeleteAccount", "deleteUserData hatası: ${e.message}")
        Toast.makeText(
            context,
            "Hesap silinemedi: ${e.localizedMessage}",
            Toast.LENGTH_LONG
        ).show()
    }
}
