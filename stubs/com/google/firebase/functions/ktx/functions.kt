// Stand-in for the Cloud Functions Kotlin extensions (com.google.firebase.functions.ktx, Google
// Maven only): `Firebase.functions` and `Firebase.functions(region)`.
package com.google.firebase.functions.ktx

import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.ktx.Firebase

val Firebase.functions: FirebaseFunctions
    get() = FirebaseFunctions.getInstance()

fun Firebase.functions(region: String): FirebaseFunctions = FirebaseFunctions.getInstance(region)
