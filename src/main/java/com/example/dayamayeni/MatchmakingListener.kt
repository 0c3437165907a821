/*
 * Watches the matchmaking queue and seats newly seen players in free slots. On each change it
 * copies the slot list and puts any unseen uid other than the current user into the first empty
 * slot among indices 1 to 3. It then moves that slot's state from SETTLING to SETTLED after 600
 * ms. Players who leave the queue keep their slots.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Eşleşme kuyruğu listener'ı — yeni gelen oyuncuları boş slotlara yerleştirir. */
internal class MatchmakingListener(
    private val currentUser: UserProfile,
    private val scope: CoroutineScope,
    private val slotsState: MutableState<List<MatchSlot?>>,
    private val slotStatesState: MutableState<List<SlotState>>
) : ValueEventListener {
    override fun onDataChange(snap: DataSnapshot) {
        val newSlots = slotsState.value.toMutableList()
        var changed = false
        snap.children.forEach { c ->
            val uid = c.child("uid").getValue(String::class.java) ?: return@forEach
            if (uid != currentUser.uid && newSlots.none { it?.uid == uid }) {
                // Index 0 is never filled here. If slots 1 and 2 are taken, a newcomer lands in 3;
                // once 1 to 3 are full, further players are ignored. Both lists need at least four
                // entries.
                val emptyIdx = (1..3).firstOrNull { newSlots[it] == null }
                if (emptyIdx != null) {
                    newSlots[emptyIdx] = MatchSlot(
                        uid = uid,
                        name = c.child("name").getValue(String::class.java) ?: "Oyuncu",
                        avatarUrl = c.child("avatarUrl").getValue(String::class.java),
                        avatarRes = null,
                        isMe = false, isBot = false, points = 0, coins = 0L
                    )
                    // Yeni gelen slot state machine'i: SETTLING → SETTLED
                    val settlingStates = slotStatesState.value.toMutableList()
                    settlingStates[emptyIdx] = SlotState.SETTLING
                    slotStatesState.value = settlingStates
                    scope.launch {
                        delay(600)
                        // Reads the current states after the delay, so states set for other slots
                        // in the meantime are kept.
                        val settledStates = slotStatesState.value.toMutableList()
                        settledStates[emptyIdx] = SlotState.SETTLED
                        slotStatesState.value = settledStates
                    }
                    changed = true
                }
            }
        }
        if (changed) slotsState.value = newSlots
    }
    override fun onCancelled(e: DatabaseError) {}
}
