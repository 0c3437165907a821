/*
 * Tests serveTea, serveCoffee and sendChatMessage on plain Compose state and a shared job map,
 * with their timers run by a virtual-time TestScope. A drink charges the user through a callback
 * collected in paid, marks one seat or all four in drinks, and posts a flight event. Each seat's
 * removal runs as a job in jobs, so a new drink or message on that seat restarts its countdown.
 */
package com.example.dayamayeni

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.Job
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DrinksAndChatTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * StandardTestDispatcher holds launched timers until the scheduler is advanced.
     */
    private val scope = TestScope(StandardTestDispatcher())
    private val drinks = mutableStateOf<Map<Int, DrinkType>>(emptyMap())
    private val jobs = mutableMapOf<Int, Job>()
    private val flight = mutableStateOf<DrinkFlightEvent?>(null)
    private val paid = mutableListOf<Long>()

    /**
     * Seat -1 means all four seats, and the lambda records each coin change as a negative charge.
     */
    private fun tea(user: UserProfile?, seat: Int) = serveTea(user, { paid += it }, "Ayşe", "Mehmet", "Zeynep", ctx, drinks, jobs, scope, flight, seat)
    private fun coffee(user: UserProfile?, seat: Int) = serveCoffee(user, { paid += it }, "Ayşe", "Mehmet", "Zeynep", ctx, drinks, jobs, scope, flight, seat)

    @Test
    fun teaAndCoffeeShowOnTheChosenSeatsForThreeMinutes() {
        val user = UserProfile("Ali", uid = "u1", coin = 500)
        tea(user, 1)
        assertEquals(mapOf(1 to DrinkType.TEA), drinks.value); assertEquals(listOf(-25L), paid)
        assertEquals(DrinkFlightEvent(DrinkType.TEA, listOf(1), "Ayşe için çay ısmarlandı!"), flight.value)
        clearDrinkFlightEvent(flight); assertNull(flight.value)
        scope.advanceTimeBy(60_000)
        coffee(user, -1)
        assertEquals((0..3).associateWith { DrinkType.COFFEE }, drinks.value); assertEquals(-160L, paid.last())
        assertEquals(DrinkFlightEvent(DrinkType.COFFEE, listOf(0, 1, 2, 3), "Herkese kahve ısmarlandı!"), flight.value)
        // At 239 s the coffee from 60 s is 1 s from expiry, while seat 1's original tea would have
        // gone at 180 s. runCurrent runs tasks due exactly now, which advanceTimeBy leaves queued.
        scope.advanceTimeBy(179_000); scope.runCurrent()
        assertEquals(4, drinks.value.size)
        scope.advanceTimeBy(1_001)
        assertTrue(drinks.value.isEmpty()); assertTrue(jobs.isEmpty())
    }

    @Test
    fun drinksNeedASignedInNonGuestWithEnoughCoinsAndCostTheirPrice() {
        // Refused: no user, a guest, 79 coins for the 80-coin round of tea, and 49 for a 50-coin
        // coffee.
        tea(null, 2); tea(UserProfile("Misafir", isGuest = true, coin = 1000), 2)
        tea(UserProfile("Ali", coin = 79), -1); coffee(UserProfile("Ali", coin = 49), 3)
        assertTrue(drinks.value.isEmpty()); assertTrue(paid.isEmpty()); assertNull(flight.value)
        tea(UserProfile("Ali", coin = 80), -1); coffee(UserProfile("Ali", coin = 50), 0)
        assertEquals(listOf(-80L, -50L), paid); assertEquals(DrinkType.COFFEE, drinks.value[0]); assertEquals(DrinkType.TEA, drinks.value[3])
        assertEquals("Kendime için kahve ısmarlandı!", flight.value!!.message)
    }

    @Test
    fun chatBubbleShowsAtSeatZeroForFiveSecondsFromTheLatestMessage() {
        val chat = mutableStateOf(mapOf(2 to "Merhaba"))
        sendChatMessage(jobs, scope, chat, "Selam")
        assertEquals(mapOf(2 to "Merhaba", 0 to "Selam"), chat.value)
        scope.advanceTimeBy(3_000)
        sendChatMessage(jobs, scope, chat, "Naber")
        // The first message would have ended at 5 s, but the one sent at 3 s restarted the timer,
        // which now ends at 8 s.
        scope.advanceTimeBy(4_000); scope.runCurrent()
        assertEquals("Naber", chat.value[0])
        scope.advanceTimeBy(1_001)
        assertEquals(mapOf(2 to "Merhaba"), chat.value); assertTrue(jobs.isEmpty())
    }
}
