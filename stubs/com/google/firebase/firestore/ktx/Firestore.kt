// In-memory stand-in for Cloud Firestore's Kotlin extension (com.google.firebase.firestore.ktx,
// Google Maven only): `Firebase.firestore` is the same instance as FirebaseFirestore.getInstance().
package com.google.firebase.firestore.ktx

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance()
