package com.example.dayamayeni

import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.tasks.await

// Stores the new profile in Firestore, flagged as a guest account.
suspend fun MainActivity.saveUserProfile(firebaseUser: FirebaseUser, newUser: UserProfile) {
    // set replaces any existing document under this uid, and await rethrows a failed write as an
    // exception.
    db.collection("users").document(firebaseUser.uid)
        .set(
            mapOf(
                "name" to newUser.name,
                "points" to newUser.points,
                "isGuest" to true
            )
        ).await()
}
