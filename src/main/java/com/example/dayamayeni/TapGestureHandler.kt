package com.example.dayamayeni

import androidx.compose.foundation.gestures.detectTapGestures

/**
 * This object holds no state, so one instance can serve every pointer input that uses it.
 */
val TapGestureHandler = object : androidx.compose.ui.input.pointer.PointerInputEventHandler {
    override suspend fun androidx.compose.ui.input.pointer.PointerInputScope.invoke() {
        // The empty onTap lambda turns taps here into no-ops.
        // Consumes taps so they don't reach the content underneath
        detectTapGestures(onTap = {})
    }
}
