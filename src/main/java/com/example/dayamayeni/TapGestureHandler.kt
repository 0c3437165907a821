package com.example.dayamayeni

import androidx.compose.foundation.gestures.detectTapGestures

val TapGestureHandler = object : androidx.compose.ui.input.pointer.PointerInputEventHandler {
    override suspend fun androidx.compose.ui.input.pointer.PointerInputScope.invoke() {
        // The empty onTap lambda turns taps here into no-ops.
        detectTapGestures(onTap = {})
    }
}
