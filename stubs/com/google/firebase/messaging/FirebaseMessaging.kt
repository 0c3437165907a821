// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging, Google Maven only): the
// registration token, one random token per install (here: per process).
package com.google.firebase.messaging

import com.google.android.gms.tasks.CompletedTask
import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val installToken = UUID.randomUUID().toString().replace("-", "") + ":APA91b" + UUID.randomUUID().toString().replace("-", "")

    val token: Task<String>
        get() = CompletedTask.success(installToken)

    companion object {
        private val instance = FirebaseMessaging()
        @JvmStatic
        fun getInstance() = instance
    }
}
