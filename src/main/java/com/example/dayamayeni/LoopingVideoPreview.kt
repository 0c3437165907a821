package com.example.dayamayeni

import android.media.MediaPlayer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Plays the raw video videoResId silently in a loop while this is composed, and releases the
 * player when it leaves. No Android surface exists here, so a plain box stands where the picture
 * would be drawn. MediaPlayer.create gives null for a video it cannot open; then only the box shows.
 */
@Composable
fun LoopingVideoPreview(videoResId: Int, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    DisposableEffect(videoResId) {
        val player = MediaPlayer.create(context, videoResId)?.apply {
            isLooping = true
            setVolume(0f, 0f)
            start()
        }
        onDispose { player?.release() }
    }
    Box(modifier = modifier.background(Color(0xFF12263F)))
}
