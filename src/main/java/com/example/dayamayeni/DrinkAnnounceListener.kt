/*
 * Shows announcement text as a banner for three seconds. Announcements are skipped unless their
 * timestamp is newer than the last one handled, which is kept in a shared LongRef.
 */
package com.example.dayamayeni

import androidx.compose.runtime.MutableState
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DrinkAnnounceListener(
    private val lastAnnounceTs: Ref.LongRef,
    private val scope: CoroutineScope,
    private val drinkAnnounceBanner: MutableState<String?>
) : ValueEventListener {
    override fun onDataChange(snap: DataSnapshot) {
        val ts = snap.child("ts").getValue(Long::class.java) ?: return
        // The timestamp is recorded before the text is read, so an announcement without text still
        // uses up its timestamp.
        if (ts <= lastAnnounceTs.element) return
        lastAnnounceTs.element = ts
        val text = snap.child("text").getValue(String::class.java) ?: return
        drinkAnnounceBanner.value = text
        scope.launch {
            delay(3_000L)
            // The banner is cleared only if no newer announcement has replaced it in the meantime.
            if (drinkAnnounceBanner.value == text) drinkAnnounceBanner.value = null
        }
    }
    override fun onCancelled(error: DatabaseError) {}
}
