package com.example.dayamayeni

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * A null uid is passed when no user is signed in.
 */
suspend fun initMusicVisibility(context: Context, currentUser: MutableState<UserProfile?>) {
    MusicPlayerManager.initVisibility(context, currentUser.value?.uid)
}
