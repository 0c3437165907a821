/*
 * After five seconds, drops the chat message stored under key 0, then forgets that key's job.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

suspend fun chatExpiry(
    chatJobs: MutableMap<Int, Job>,
    chatMessages: MutableState<Map<Int, String>>
) {
    delay(5000)
    chatMessages.value = chatMessages.value - 0
    chatJobs.remove(0)
}
