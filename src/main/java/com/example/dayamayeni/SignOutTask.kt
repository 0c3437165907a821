/*
 * Signs the current user out of the activity's Firebase auth instance when run is called.
 */
package com.example.dayamayeni

class SignOutTask(
    private val activity: MainActivity,
) {
    suspend fun run() {
        activity.auth.signOut()
    }
}
