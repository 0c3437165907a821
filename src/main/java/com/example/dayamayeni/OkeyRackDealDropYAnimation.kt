package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

// ── Rack deal drop suspend fun animation ──────────────────────────────────────
// Springs to the resting position (y = 0) to complete the drop
suspend fun okeyRackDealDropYAnimation(dealDropY: Animatable<Float, AnimationVector1D>) {
    // Damping 0.55 lets the drop overshoot and bounce briefly before resting. Stiffness 1500 keeps
    // it quick.
    dealDropY.animateTo(
        targetValue = 0f,
        animationSpec = spring(dampingRatio = 0.55f, stiffness = 1500f),
    )
}
