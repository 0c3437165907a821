/*
 * Signs the activity's auth instance out; nothing else is cleared here.
 */
package com.example.dayamayeni

suspend fun signOutUser(activity: MainActivity) {
    activity.auth.signOut()
}
