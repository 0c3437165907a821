package com.example.dayamayeni

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

// ─── Salon masaları (Realtime Database: tables/<table_NNN>) ──────────────────
// Players are stored under tables/<id>/players keyed by seat index ("0".."3"), each entry in the
// TablePlayer.toMap() shape that toGameTable, HostTransactionHandler and MarkPlayerSeenHandler read.

/** How many fixed tables the salon holds: table_001 .. table_010. */
const val FIXED_TABLE_COUNT = 10

/** Creates the salon's missing fixed tables as empty ones; tables that exist are left as they are. */
suspend fun ensureFixedTables(database: FirebaseDatabase) {
    val tablesRef = database.getReference("tables")
    val existing = tablesRef.get().await()
    val missing = (1..FIXED_TABLE_COUNT).map { "table_" + it.toString().padStart(3, '0') }
        .filter { !existing.child(it).exists() }
        .associateWith { mapOf("state" to "empty", "settings" to TableSettings().toMap()) }
    if (missing.isNotEmpty()) tablesRef.updateChildren(missing).await()
}

/** Seats the user on a free seat of a waiting table; false when the seat is taken (or the table is not waiting). */
suspend fun joinTableAtSeat(database: FirebaseDatabase, user: UserProfile, tableId: String, seatIndex: Int): Boolean =
    database.getReference("tables").child(tableId).runTableTransaction { table ->
        val players = playersBySeat(table)
        if (table["state"]?.toString() != "waiting" || players.values.any { seatOf(it) == seatIndex }) return@runTableTransaction false
        players[seatIndex.toString()] = user.asTablePlayer(seatIndex).toMap()
        table["players"] = players
        true
    }

/** Makes the user the host of an empty table at that seat, with those settings; false when the table is not empty. */
suspend fun initTableAsHost(database: FirebaseDatabase, user: UserProfile, tableId: String, seat: Int, settings: TableSettings): Boolean =
    database.getReference("tables").child(tableId).runTableTransaction { table ->
        // A missing state reads as "empty", as toGameTable reads it.
        if ((table["state"]?.toString() ?: "empty") != "empty") return@runTableTransaction false
        table["state"] = "waiting"
        table["hostUid"] = user.uid
        table["hostName"] = user.name
        table["settings"] = settings.toMap()
        // Whatever an emptied table still listed (bots) gives way to the host alone.
        table["players"] = mapOf(seat.toString() to user.asTablePlayer(seat).toMap())
        table["createdAt"] = System.currentTimeMillis()
        true
    }

/**
 * Takes every entry of the user off the table's players. With [handOver] the table is handed on at
 * once by HostTransactionHandler (a new host, or an emptied table when no human is left and it is
 * not playing); otherwise that is left to the upkeep of the players who stay.
 */
suspend fun leaveTable(database: FirebaseDatabase, user: UserProfile, roomId: String, handOver: Boolean = false) {
    val tableRef = database.getReference("tables").child(roomId)
    val playersRef = tableRef.child("players")
    val snap = playersRef.get().await()
    val updates = snap.children.filter { it.child("uid").value == user.uid }.associate { it.key!! to null }
    if (updates.isNotEmpty()) playersRef.updateChildren(updates).await()
    if (handOver) tableRef.runTransaction(HostTransactionHandler())
}

/**
 * Starts the table's game: its players (bots included) by seat, its settings, state "playing" and
 * the time the start was asked, with who asked it. The deal and every later round state are the
 * game server's.
 */
suspend fun startMultiplayerGame(
    database: FirebaseDatabase,
    tableId: String,
    playerList: List<TablePlayer>,
    tableSettings: TableSettings,
    deviceId: String
) {
    database.getReference("tables").child(tableId).updateChildren(mapOf(
        "players" to playerList.associate { it.seatIndex.toString() to it.toMap() },
        "settings" to tableSettings.toMap(),
        "state" to "playing",
        "startRequestedAt" to System.currentTimeMillis(),
        "startRequestedBy" to deviceId
    )).await()
}

private fun UserProfile.asTablePlayer(seat: Int) =
    TablePlayer(uid = uid, name = name, avatarUrl = avatarUrl, seatIndex = seat, lastSeen = System.currentTimeMillis())

/** The players node as a map keyed by seat; a list (integer keys) keeps its indices, null holes dropped. */
private fun playersBySeat(table: Map<String, Any?>): MutableMap<String, Any?> = when (val raw = table["players"]) {
    is Map<*, *> -> raw.entries.associate { it.key.toString() to it.value }.toMutableMap()
    is List<*> -> raw.withIndex().filter { it.value != null }.associate { it.index.toString() to it.value }.toMutableMap()
    else -> mutableMapOf()
}

private fun seatOf(player: Any?) = ((player as? Map<*, *>)?.get("seatIndex") as? Number)?.toInt()

/**
 * Runs [change] on the table node in one transaction; true only when the change was written. A
 * missing table is returned unchanged, as in HostTransactionHandler, so Firebase can rerun it once
 * the server value arrives.
 */
private suspend fun DatabaseReference.runTableTransaction(change: (MutableMap<String, Any?>) -> Boolean): Boolean =
    suspendCancellableCoroutine { cont ->
        var changed = false
        runTransaction(object : Transaction.Handler {
            override fun doTransaction(currentData: MutableData): Transaction.Result {
                @Suppress("UNCHECKED_CAST")
                val table = (currentData.value as? Map<String, Any?>)?.toMutableMap()
                changed = table != null && change(table)
                if (table == null) return Transaction.success(currentData)
                if (!changed) return Transaction.abort()
                currentData.value = table
                return Transaction.success(currentData)
            }

            override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                if (error != null) cont.resumeWithException(error.toException()) else cont.resume(committed && changed)
            }
        })
    }
