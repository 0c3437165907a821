/*
 * Holds the shared colour palette and theme, the emoji-avatar and rank helpers, and the converters
 * between game model objects and the untyped maps used by Firestore and the Realtime Database. The
 * writers (toMap, toHandsMap, toDiscardMap, toFirestoreMap) flatten tiles and nested objects into
 * maps under fixed keys. The readers (toOkeyTile, toMPGameState and the two toGameRoom variants
 * plus toGameTable) rebuild objects from those keys. Any field that is missing or has the wrong
 * type gets a default instead of failing. Most readers accept Long, Int or Double for numbers,
 * because the same field can arrive in any of these forms.
 */
package com.example.dayamayeni

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

// ✅ Okey taşları için özel renk paleti
val GoldColor = Color(0xFFFFD700)           // Yumuşak Altın Sarısı
/**
 * Fixed ARGB constants; the table green and the blue background are reused by NormalAppColors
 * below.
 */
val DeepTableGreen = Color(0xFF0F4C30)      // Koyu Masa Yeşili
val WoodBrownDark = Color(0xFF5C3A21)       // Koyu Ahşap
val WoodBrownMedium = Color(0xFF9E6539)     // Orta Ahşap Kenar Rengi
val WoodBrownLight = Color(0xFFC78B58)      // Açık Ahşap / Highlight Rengi
val TileCream = Color(0xFFFDFDFD)           // Taş Zemin Rengi
val TableBlueBackgroundColor = Color(0xFF5A789C) // Masa Mavisi

// ═══════════════════════════════════════════════════════════
// TEMA SİSTEMİ
// ═══════════════════════════════════════════════════════════
val NormalAppColors = AppColors(
    bgTop = TableBlueBackgroundColor,
    tableBg = DeepTableGreen,
    bgBottom = TableBlueBackgroundColor,
    cardBg = Color(0xFF1A2744),
    isDark = false,
)

/**
 * Same shape as NormalAppColors but with darker backgrounds and isDark set to true, so composables
 * can branch on the flag rather than compare colours.
 */
val DarkAppColors = AppColors(
    bgTop = Color(0xFF0D1520),
    tableBg = Color(0xFF050F08),
    bgBottom = Color(0xFF0A1018),
    cardBg = Color(0xFF070D1A),
    isDark = true,
)

/**
 * Composables read the active palette from this local; if nothing provides a value, they get
 * NormalAppColors.
 */
val LocalAppColors = compositionLocalOf { NormalAppColors }

// ✅ Avatar Sistemi - Emoji listesi
val EMOJI_AVATARS = listOf("😎", "🤩", "🥸", "🧐", "😏", "🤓", "😈",
    "👻", "🤖", "👾", "🦊", "🐯", "🦁", "🐻", "🐼", "🐨", "🦄", "🐲", "🎭", "👑")

fun isEmojiAvatar(s: String?) = s != null && !s.startsWith("http") && !s.startsWith("drawable://")

// ✅ Rütbe sistemi - 5 eşik
fun rankResForPoints(points: Int): Int = when {
    // Each bound is exclusive and checked in rising order. For example, 14999 gives beginner and
    // 15000 gives player. Negative points also fall into beginner.
    points < 15000   -> R.string.rank_beginner
    points < 25000   -> R.string.rank_player
    points < 50000   -> R.string.rank_master
    points < 100000  -> R.string.rank_champion
    else             -> R.string.rank_legend
}

// ─── Firebase mapper extension'ları ──────────────────────────────────────────

fun OkeyTile.toMap() = mapOf(
    "id" to id, "number" to number, "tileColor" to tileColor.name,
    "isFalseJoker" to isFalseJoker, "isOkey" to isOkey, "isHidden" to isHidden
)

/**
 * Reverses OkeyTile.toMap. The id and number fields are only read when stored as Long; any other
 * numeric type becomes 0. An unknown or missing colour name falls back to YELLOW.
 */
fun Map<String, Any?>.toOkeyTile() = OkeyTile(
    id = (this["id"] as? Long)?.toInt() ?: 0,
    number = (this["number"] as? Long)?.toInt() ?: 0,
    tileColor = TileColor.entries.find { it.name == this["tileColor"] } ?: TileColor.YELLOW,
    isFalseJoker = this["isFalseJoker"] as? Boolean ?: false,
    isOkey = this["isOkey"] as? Boolean ?: false,
    isHidden = this["isHidden"] as? Boolean ?: false
)

/**
 * Always produces exactly four keys, hand0 to hand3. A missing seat becomes an empty list, and
 * lists past index 3 are ignored.
 */
fun List<List<OkeyTile>>.toHandsMap(): Map<String, Any> = (0..3).associate { i ->
    "hand$i" to (getOrElse(i) { emptyList() }.map { it.toMap() })
}
/**
 * Same fixed four-key layout as toHandsMap, with keys discard0 to discard3.
 */
fun List<List<OkeyTile>>.toDiscardMap(): Map<String, Any> = (0..3).associate { i ->
    "discard$i" to (getOrElse(i) { emptyList() }.map { it.toMap() })
}

/**
 * Key names must match those read in toMPGameState. Hands and discards are spread over fixed
 * per-seat keys, nested objects become plain maps, and a null indicatorTile, dayamaData or
 * kickVote is stored as a null value.
 */
fun MPGameState.toFirestoreMap(): Map<String, Any?> = mapOf(
    "roundNumber" to roundNumber,
    "maxRounds" to maxRounds,
    "turnDuration" to turnDuration,
    "isGostergeli" to isGostergeli,
    "playerNames" to playerNames,
    "playerUids" to playerUids,
    "playerAvatars" to playerAvatars,
    "hand0" to (hands.getOrElse(0) { emptyList() }.map { it.toMap() }),
    "hand1" to (hands.getOrElse(1) { emptyList() }.map { it.toMap() }),
    "hand2" to (hands.getOrElse(2) { emptyList() }.map { it.toMap() }),
    "hand3" to (hands.getOrElse(3) { emptyList() }.map { it.toMap() }),
    "drawPile" to drawPile.map { it.toMap() },
    "discard0" to (discardPiles.getOrElse(0) { emptyList() }.map { it.toMap() }),
    "discard1" to (discardPiles.getOrElse(1) { emptyList() }.map { it.toMap() }),
    "discard2" to (discardPiles.getOrElse(2) { emptyList() }.map { it.toMap() }),
    "discard3" to (discardPiles.getOrElse(3) { emptyList() }.map { it.toMap() }),
    "indicatorTile" to indicatorTile?.toMap(),
    "okeyNumber" to okeyNumber,
    "currentTurn" to currentTurn,
    "hasDrawn" to hasDrawn,
    "gameScores" to gameScores,
    "indicatorShownBy" to indicatorShownBy,
    "indicatorScores" to indicatorScores,
    "pickedFromDiscardByIndex" to pickedFromDiscardByIndex,
    "pickedTileFromDiscardId" to pickedTileFromDiscardId,
    "winnerIndex" to winnerIndex,
    "winnerName" to winnerName,
    "isOkeyWin" to isOkeyWin,
    "isSevenPairs" to isSevenPairs,
    "dayamaData" to dayamaData?.let { mapOf(
        "attackerName" to it.attackerName, "victimName" to it.victimName,
        "displayPoints" to it.displayPoints, "totalPoints" to it.totalPoints)
    },
    "roundResults" to roundResults.map { mapOf(
        "indicatorScores" to it.indicatorScores, "gameScores" to it.gameScores,
        "extraScores" to it.extraScores)
    },
    "firstStarter" to firstStarter,
    "consecutiveTimeouts" to consecutiveTimeouts,
    "hostUid" to hostUid,
    "leftPlayerOriginalUids" to leftPlayerOriginalUids,
    "kickVote" to kickVote?.let { mapOf(
        "targetIndex" to it.targetIndex,
        "initiatedByUid" to it.initiatedByUid,
        "votes" to it.votes,
        "expiresAt" to it.expiresAt
    )},
)

/**
 * Rebuilds the state written by toFirestoreMap, using local converters so that a missing or
 * odd-typed field turns into a default instead of throwing.
 */
fun Map<String, Any?>.toMPGameState(): MPGameState {
    // A Double is truncated, so 3.9 becomes 3. Strings, null and any other type give 0.
    fun Any?.asLong(): Long = when (this) { is Long -> this; is Int -> toLong(); is Double -> toLong(); else -> 0L }
    fun Any?.asInt()    = asLong().toInt()
    fun Any?.asBool()   = this as? Boolean ?: false
    fun Any?.asStr()    = this?.toString() ?: ""
    fun Any?.asIntList(): List<Int> = when (this) {
        // Firestore native list olarak dönebilir
        is List<*> -> map { it.asLong().toInt() }
        // Map olarak gelirse anahtarların sayısal sırasına göre dizilir: {"0": 5, "1": 5}
        is Map<*, *> -> entries.sortedBy { it.key.toString().toIntOrNull() ?: 0 }.map { it.value.asLong().toInt() }
        else -> emptyList()
    }

    // Anything that is not a list gives an empty list. Each element is cast straight to a map, so
    // an element that is not a map makes the cast throw.
    fun Any?.asTileList(): List<OkeyTile> =
        (this as? List<*>)?.map { (it as Map<String, Any?>).toOkeyTile() } ?: emptyList()

    // Always four hands in seat order; the safe cast turns a non-list value into null, which
    // asTileList maps to an empty list.
    val hands = listOf(
        (this["hand0"] as? List<*>).asTileList(),
        (this["hand1"] as? List<*>).asTileList(),
        (this["hand2"] as? List<*>).asTileList(),
        (this["hand3"] as? List<*>).asTileList(),
    )
    val discards = listOf(
        (this["discard0"] as? List<*>).asTileList(),
        (this["discard1"] as? List<*>).asTileList(),
        (this["discard2"] as? List<*>).asTileList(),
        (this["discard3"] as? List<*>).asTileList(),
    )
    // Only extraScores is forced to length four here; indicatorScores and gameScores keep whatever
    // length was stored.
    val roundResults = (this["roundResults"] as? List<*>)?.map {
        val m = it as Map<String, Any?>
        RoundResult(m["indicatorScores"].asIntList(),
            m["gameScores"].asIntList(),
            m["extraScores"].asIntList().let { s -> if (s.size == 4) s else listOf(0,0,0,0) })
    } ?: emptyList()

    // Index-like fields use -1 for "none" when absent. turnDuration falls back to 20 only when the
    // key is missing or null; a present non-number gives 0. Per-seat lists that do not have
    // exactly four entries become four zeros, so a three-element gameScores becomes [0,0,0,0].
    // winnerHandLayout is kept only with exactly 32 entries, otherwise it is empty.
    // leftPlayerOriginalUids keeps only String-to-String pairs, kick votes keep only Boolean
    // values, and expiresAt must already be a Long, otherwise it is 0.
    return MPGameState(
        roundNumber = this["roundNumber"].asInt(),
        maxRounds   = this["maxRounds"].asInt(),
        turnDuration    = this["turnDuration"]?.asInt() ?: 20,
        isGostergeli    = this["isGostergeli"].asBool(),
        playerNames  = (this["playerNames"] as? List<*>)?.map { it?.toString() ?: "" } ?: emptyList(),
        playerUids   = (this["playerUids"]  as? List<*>)?.map { it?.toString() ?: "" } ?: emptyList(),
        playerAvatars = (this["playerAvatars"] as? List<*>)?.map { it?.toString() ?: "" } ?: emptyList(),
        hands = hands, drawPile = this["drawPile"].asTileList(), discardPiles = discards,
        indicatorTile          = (this["indicatorTile"] as? Map<String, Any?>)?.toOkeyTile(),
        okeyNumber             = this["okeyNumber"].asInt(),
        currentTurn            = this["currentTurn"].asInt(),
        hasDrawn               = this["hasDrawn"].asBool(),
        gameScores             = this["gameScores"].asIntList().let { if (it.size == 4) it else listOf(0,0,0,0) },
        indicatorShownBy       = this["indicatorShownBy"]?.asInt() ?: -1,
        indicatorScores        = this["indicatorScores"].asIntList().let { if (it.size == 4) it else listOf(0,0,0,0) },
        pickedFromDiscardByIndex  = this["pickedFromDiscardByIndex"]?.asInt() ?: -1,
        pickedTileFromDiscardId   = this["pickedTileFromDiscardId"]?.asInt() ?: -1,
        winnerIndex            = this["winnerIndex"]?.asInt() ?: -1,
        winnerName             = this["winnerName"].asStr(),
        isOkeyWin              = this["isOkeyWin"].asBool(),
        isSevenPairs           = this["isSevenPairs"].asBool(),
        dayamaData             = (this["dayamaData"] as? Map<String, Any?>)?.let { m ->
            DayamaData(m["attackerName"].asStr(), m["victimName"].asStr(),
                m["displayPoints"].asInt(), m["totalPoints"].asInt()) },
        roundResults           = roundResults,
        firstStarter           = this["firstStarter"].asInt(),
        winnerHandLayout       = this["winnerHandLayout"].asIntList().let { if (it.size == 32) it else emptyList() },
        finishTileId           = this["finishTileId"]?.asInt() ?: -1,
        consecutiveTimeouts    = this["consecutiveTimeouts"].asIntList().let { if (it.size == 4) it else listOf(0,0,0,0) },
        hostUid                = this["hostUid"].asStr(),
        leftPlayerOriginalUids = (this["leftPlayerOriginalUids"] as? Map<*, *>)?.entries
            ?.mapNotNull { (k, v) -> (k as? String)?.let { key -> (v as? String)?.let { key to it } } }
            ?.toMap() ?: emptyMap(),
        kickVote               = (this["kickVote"] as? Map<String, Any?>)?.let { m ->
            KickVoteState(
                targetIndex     = m["targetIndex"].asInt(),
                initiatedByUid  = m["initiatedByUid"].asStr(),
                votes           = (m["votes"] as? Map<*, *>)?.entries
                    ?.mapNotNull { (k, v) -> k?.toString()?.let { key -> (v as? Boolean)?.let { key to it } } }
                    ?.toMap() ?: emptyMap(),
                expiresAt       = m["expiresAt"] as? Long ?: 0L,
            )
        },
    )
}

/**
 * Reads a room document through the typed snapshot getters. When a field is missing, status
 * defaults to "waiting", maxRounds to 5, turnDuration to 20 and isGostergeli to true.
 */
@Suppress("UNCHECKED_CAST")
fun com.google.firebase.firestore.DocumentSnapshot.toGameRoom(): GameRoom {
    // A missing or non-list players field gives no players. Each entry is cast to a map without
    // checking, so a non-map entry throws.
    val raw = (get("players") as? List<*>) ?: emptyList<Any?>()
    return GameRoom(
        id        = id,
        status    = getString("status") ?: "waiting",
        players   = raw.map { rp ->
            val m = rp as Map<String, Any?>
            // lastSeen and seatIndex are read only from Long values. avatarUrl stays null when
            // absent or not a string.
            RoomPlayer(
                uid       = (m["uid"]       as? String) ?: "",
                name      = (m["name"]      as? String) ?: "",
                avatarUrl = m["avatarUrl"]  as? String,
                isBot     = m["isBot"]      as? Boolean ?: false,
                isHost    = m["isHost"]     as? Boolean ?: false,
                lastSeen  = (m["lastSeen"]  as? Long)   ?: 0L,
                seatIndex = (m["seatIndex"] as? Long)?.toInt() ?: 0,
            )
        },
        maxRounds   = getLong("maxRounds")?.toInt() ?: 5,
        turnDuration = getLong("turnDuration")?.toInt() ?: 20,
        isGostergeli = getBoolean("isGostergeli") ?: true,
        hostUid  = getString("hostUid") ?: "",
        createdAt = getLong("createdAt") ?: 0L,
        tableNumber = getLong("tableNumber")?.toInt() ?: 0,
        startRequested = getBoolean("startRequested") ?: false,
        readyPlayers = (get("readyPlayers") as? List<*>)?.mapNotNull { it?.toString() } ?: emptyList(),
    )
}

/**
 * If the node value is not a map, only the id is filled and every other field keeps its
 * constructor default. Unlike the Firestore reader, isGostergeli defaults to false, and zero or
 * negative round or turn values are replaced by 5 and 20. tableNumber comes from the key when it
 * parses: "table_007" becomes "007", then "7", then 7. "table_000" trims to an empty string, so it
 * falls back to the stored field.
 */
fun com.google.firebase.database.DataSnapshot.toGameRoom(): GameRoom {
    val m = value as? Map<String, Any?> ?: return GameRoom(id = key ?: "")
    fun Any?.asLong()    = when (this) { is Long -> this; is Int -> toLong(); is Double -> toLong(); else -> 0L }
    fun Any?.asInt()     = asLong().toInt()
    fun Any?.asBool()    = this as? Boolean ?: false
    fun Any?.asStr()     = this?.toString() ?: ""
    fun Any?.asStrOrNull() = this?.toString()
    val raw = (m["players"] as? List<*>) ?: emptyList<Any?>()
    return GameRoom(
        id           = key ?: "",
        status       = m["status"].asStrOrNull() ?: "waiting",
        players = raw.mapNotNull { rp ->
            val pm = rp as Map<String, Any?>?
            val uid = pm?.get("uid")?.toString() ?: return@mapNotNull null
            // The nullable cast lets null list entries through, and they end up dropped here
            // together with players whose uid is empty.
            if (pm == null || uid.isEmpty()) return@mapNotNull null
            RoomPlayer(uid, pm["name"].asStr(),
                pm["avatarUrl"].asStrOrNull(), pm["isBot"].asBool(),
                pm["isHost"].asBool(), pm["lastSeen"].asLong(), pm["seatIndex"].asInt())
        },
        maxRounds    = m["maxRounds"].asInt().takeIf { it > 0 } ?: 5,
        turnDuration = m["turnDuration"].asInt().takeIf { it > 0 } ?: 20,
        isGostergeli = m["isGostergeli"].asBool(),
        hostUid      = m["hostUid"].asStr(),
        createdAt    = m["createdAt"].asLong(),
        tableNumber  = key?.removePrefix("table_")?.trimStart('0')?.toIntOrNull()
            ?: m["tableNumber"].asInt(),
        startRequested = m["startRequested"].asBool(),
        readyPlayers = (m["readyPlayers"] as? List<*>)?.mapNotNull { it?.toString() } ?: emptyList(),
    )
}

/**
 * Players may arrive as a list or as a keyed map; both are reduced to their map entries, and
 * anything else is ignored.
 */
fun com.google.firebase.database.DataSnapshot.toGameTable(): GameTable {
    val m = value as? Map<String, Any?> ?: return GameTable(id = key ?: "")
    fun Any?.asLong() = when (this) { is Long -> this; is Int -> toLong(); is Double -> toLong(); else -> 0L }
    fun Any?.asInt() = asLong().toInt()
    fun Any?.asStr() = this?.toString() ?: ""
    fun Any?.asBool() = this as? Boolean ?: false
    // A missing settings node becomes an empty map, so the settings fall back to 5 rounds, 20
    // seconds per turn and isGostergeli false.
    val sm = m["settings"] as? Map<String, Any?> ?: emptyMap()
    val settings = TableSettings(
        maxRounds    = sm["maxRounds"].asInt().takeIf { it > 0 } ?: 5,
        turnDuration = sm["turnDuration"].asInt().takeIf { it > 0 } ?: 20,
        isGostergeli = sm["isGostergeli"].asBool(),
    )
    // Players: liste veya map olarak gelebilir; yalnız map kayıtları okunur
    val rawPlayers: List<Map<String, Any?>> = when (val p = m["players"]) {
        is List<*> -> p.filterIsInstance<Map<String, Any?>>()
        is Map<*, *> -> p.entries.mapNotNull { it.value as? Map<String, Any?> }
        else -> emptyList()
    }
    // Players with a missing or empty uid are skipped; the remaining fields default to empty,
    // false or 0.
    val players = rawPlayers.mapNotNull { pm ->
        val uid = pm["uid"]?.toString() ?: return@mapNotNull null
        if (uid.isEmpty()) return@mapNotNull null
        TablePlayer(
            uid = uid, name = pm["name"].asStr(),
            avatarUrl = pm["avatarUrl"]?.toString(),
            seatIndex = pm["seatIndex"].asInt(),
            isBot = pm["isBot"].asBool(),
            isReady = pm["isReady"].asBool(),
            lastSeen = pm["lastSeen"].asLong(),
        )
    }
    // state defaults to "empty" and salonType to "ranked" only when the key is missing or null;
    // entryFee defaults to 0.
    return GameTable(
        id = key ?: "",
        state = m["state"]?.asStr() ?: "empty",
        hostUid = m["hostUid"].asStr(),
        hostName = m["hostName"].asStr(),
        players = players,
        settings = settings,
        createdAt = m["createdAt"].asLong(),
        startRequestedAt = m["startRequestedAt"].asLong(),
        salonType = m["salonType"]?.asStr() ?: "ranked",
        entryFee  = m["entryFee"].asLong(),
    )
}
// ─────────────────────────────────────────────────────────────────────────────
