/*
 * Shows a short toast for each child of type "friend_accepted", naming the sender, and deletes
 * every child that has a type so each notice is handled once.
 */
package com.example.dayamayeni

import android.content.Context
import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class FriendAcceptedListener(private val context: Context) : ValueEventListener {
    override fun onDataChange(snap: DataSnapshot) {
        for (c in snap.children) {
            // Children with no type are skipped and never removed.
            val type = c.child("type").value?.toString() ?: continue
            if (type == "friend_accepted") {
                val fromName = c.child("fromName").value?.toString() ?: "Biri"
                Toast.makeText(context, context.getString(R.string.salon_friend_accepted, fromName), Toast.LENGTH_SHORT).show()
            }
            c.ref.removeValue()
        }
    }

    override fun onCancelled(e: DatabaseError) {}
}
