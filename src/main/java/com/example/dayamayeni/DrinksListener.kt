/*
 * Rebuilds the active drinks map from children keyed by absolute seat index, re-keyed by seat
 * position relative to the local player.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class DrinksListener(
    private val myPlayerIndex: MutableState<Int>,
    private val activeDrinks: MutableState<Map<Int, DrinkType>>
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val myIdx = myPlayerIndex.value
        // Until a seat is assigned (negative index), the previous map is kept.
        if (myIdx < 0) return
        activeDrinks.value = snapshot.children.mapNotNull { child ->
            val absIdx = child.key?.toIntOrNull() ?: return@mapNotNull null
            // With four seats, absolute seat 1 seen by player 3 gives (1-3+4)%4 = 2.
            val relIdx = (absIdx - myIdx + 4) % 4
            // Any value other than TEA or COFFEE drops the entry.
            val type = when (child.value?.toString()) {
                "TEA"    -> DrinkType.TEA
                "COFFEE" -> DrinkType.COFFEE
                else     -> return@mapNotNull null
            }
            relIdx to type
        }.toMap()
    }
    override fun onCancelled(error: DatabaseError) {}
}
