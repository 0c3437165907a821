// Stand-in for Firebase's Kotlin entry object (com.google.firebase.ktx.Firebase, Google Maven
// only). The services hang their `Firebase.<service>` extensions on it.
package com.google.firebase.ktx

object Firebase
