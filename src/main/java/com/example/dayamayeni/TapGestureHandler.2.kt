package com.example.dayamayeni

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * This object holds no state, so one instance can serve every pointer input that uses it.
 */
private object TapGestureHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Consumes taps so they don't reach the content underneath
        detectTapGestures(onTap = {})
    }
}
