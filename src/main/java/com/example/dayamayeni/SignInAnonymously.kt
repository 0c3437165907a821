/*
 * Suspends until the anonymous sign-in task finishes, then returns its result or throws its
 * failure.
 */
package com.example.dayamayeni

import kotlinx.coroutines.tasks.await

suspend fun MainActivity.signInAnonymously() = auth.signInAnonymously().await()
