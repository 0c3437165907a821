/*
 * Checks Compose notice rows by their rendered text, and drives the game's count-up and animation
 * suspend functions on runTest's virtual clock. A custom MonotonicFrameClock in the coroutine
 * context feeds Animatable frames 16 ms apart. lasts measures how much virtual time a block took
 * and the final value of each animatable.
 */
package com.example.dayamayeni

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EffectsTest {
    @get:Rule val rule = createComposeRule()

    /** A frame every 16 ms of the test's virtual time. */
    private fun TestScope.frames() = object : MonotonicFrameClock {
        // Frame time in nanoseconds is the scheduler's virtual milliseconds times 1,000,000, so
        // animations follow the same clock the test advances.
        override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R { delay(16); return onFrame(testScheduler.currentTime * 1_000_000) }
    }

    /** Runs [block], checks it took about [ms] of virtual time, then each animatable is at its target. */
    private suspend fun TestScope.lasts(ms: Long, vararg ends: Pair<Animatable<Float, *>, Float>, block: suspend () -> Unit) {
        val t0 = testScheduler.currentTime
        block()
        val took = testScheduler.currentTime - t0
        // The window allows up to 80 ms past the nominal length, which is five 16 ms frames, since
        // the last frame can land after the duration.
        assertTrue("took $took, not ~$ms", took in ms..ms + 80)
        for ((a, v) in ends) assertEquals(v, a.value, 0.0001f)
    }

    @Test
    fun noticesShowTheirText() {
        rule.setContent {
            Column {
                CardMessage("Deste bitti")
                // PenaltyRow builds its text from the name and the penalty, giving "Mehmet dönme
                // yaptı! Ceza: 400".
                PenaltyRow(RuntimeEnvironment.getApplication(), "Mehmet", 400)
                JokerRow("Ben okey attı! Ceza: 101")
            }
        }
        rule.onNodeWithText("Deste bitti").assertExists()
        rule.onNodeWithText("Mehmet dönme yaptı! Ceza: 400").assertExists()
        rule.onNodeWithText("Ben okey attı! Ceza: 101").assertExists()
    }

    @Test
    fun countUpsStepTowardTheNewTotals() = runTest {
        // Animatable needs a MonotonicFrameClock in its coroutine context, and withContext
        // installs the virtual one for every call below.
        withContext(frames()) {
            val amount = mutableLongStateOf(0); val points = mutableIntStateOf(0); val coins = mutableLongStateOf(0)
            val pScale = Animatable(1f); val cScale = Animatable(1f)
            val j = launch { animateAmount(500, amount) }
            testScheduler.advanceTimeBy(1); assertEquals(12L, amount.longValue)   // 1/40 at once
            j.join(); assertEquals(500L, amount.longValue)
            // coroutineScope makes the job wait for any children the call launches, so join also
            // waits until pScale has settled back at 1.
            val k = launch { coroutineScope { animatePointsCount(UserProfile("A", points = 1050), 50, points, pScale) } }
            testScheduler.advanceTimeBy(61); assertEquals(1002, points.intValue)
            k.join(); assertEquals(1050, points.intValue); assertEquals(1f, pScale.value, 0.001f)
            val m = launch { coroutineScope { animateCoinCount(UserProfile("A", coin = 230), 30, coins, cScale) } }
            testScheduler.advanceTimeBy(71); assertEquals(201L, coins.longValue)
            m.join(); assertEquals(230L, coins.longValue); assertEquals(1f, cScale.value, 0.001f)
        }
    }

    @Test
    fun animationsReachTheirTargetsInVirtualTime() = runTest {
        withContext(frames()) {
            val a = List(12) { Animatable(1f) }
            lasts(400, a[0] to 0.75f) { fadeInDim(a[0]) }
            // fadeOutDim runs in a child while fadeOutBanner runs in place, so the two 350 ms
            // fades overlap instead of adding up to 700 ms.
            lasts(350, a[0] to 0f, a[1] to 0f) { coroutineScope { launch { fadeOutDim(a[0]) }; fadeOutBanner(a[1]) } }
            lasts(500, a[2] to 1f) { pulseBanner(a[2]) }
            lasts(350, a[3] to -30f) { riseBonusOffsetLong(a[3]) }
            lasts(300, a[4] to -10f) { riseBonusOffsetShort(a[4]) }
            lasts(600, a[5] to 0f) { coinShowerScaleUpAnimation(a[5]); coinShowerScaleDownAnimation(a[5]) }
            val p = CoinParticleData(120f, -80f)
            lasts(750, a[6] to 120f, a[7] to -80f) { coroutineScope { launch { coinShowerXAnimation(a[6], p) }; coinShowerYAnimation(a[7], p) } }
            // The check in the middle shows alpha-in stops at 0.5 before alpha-out brings it to 0.
            // Together the two take 600 ms.
            lasts(600, a[8] to 0f) { drinkFlightBgAlphaInAnimation(a[8]); assertEquals(0.5f, a[8].value); drinkFlightBgAlphaOutAnimation(a[8]) }
            lasts(700, a[9] to -300f, a[10] to 0f) { coroutineScope { launch { drinkFlightCupXAnimation(a, 9, 3) }; drinkFlightCupYAnimation(a, 10, 3) } }
            // snapTo(0f) comes first so the particle has a distance to cover up to 1.
            lasts(1300, a[11] to 1f) { animateParticle(listOf(CoinParticle(0f, 1f, 1f, 100)), 0, a[11].also { it.snapTo(0f) }) }
            // These calls are not timed. b[4] is snapped to 1 so alpha-out can be seen moving it
            // to 0, while the others start at 0 and must end at 1.
            val b = List(8) { Animatable(0f) }; b[4].snapTo(1f)
            drinkFlightCupAlphaInAnimation(b, 0); drinkFlightCupScaleAnimation(b, 1); drinkFlightTextAnimation(b[2], b[3])
            drinkFlightCupAlphaOutAnimation(b, 4); animateCoinRainProgress(b, 5); pulsePointsScale(b[6])
            assertEquals(listOf(1f, 1f, 1f, 1f, 0f, 1f, 1f), b.take(7).map { it.value })
            val alpha = List(8) { Animatable(1f) }
            // animateRainStar uses index 7 of both lists: the star's progress ends at 1 and its
            // alpha at 0.
            coroutineScope { animateRainStar(7, alpha, b) }
            assertEquals(listOf(1f, 0f), listOf(b[7].value, alpha[7].value))
        }
    }
}
