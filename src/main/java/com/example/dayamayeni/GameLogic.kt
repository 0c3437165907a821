/*
 * Scores, arranges and gives haptic feedback for Okey hands. getHandEvaluation is the core scorer:
 * it runs extractMeldsGreedy in both orders, subtracts calculatePotentialBonus, then checks pairs
 * (countPairs, evaluatePairsHand) and an exact split into melds (canPartitionIntoValidMelds
 * through solve and findCandidateMelds), with -1000 marking a finished hand. selectBestDiscard and
 * doesTileHelp call it repeatedly on trial hands, and the two layout functions place its melds on
 * a 32-slot rack of two 16-slot rows, the same layout moveTileOnRack assumes. evaluateSpatialHand
 * and calculateUnperedSum instead score tiles where they sit on the rack, with empty slots
 * splitting meld blocks. The only mutable state shared between calls is lastTurnVibrateMs, which
 * throttles vibrateForTurn.
 */
package com.example.dayamayeni

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/**
 * Epoch-millisecond time of the last turn vibration, kept across calls so vibrateForTurn can drop
 * another vibration within 800 ms.
 */
private var lastTurnVibrateMs = 0L

/**
 * The result comes only from the tile's own isOkey flag; the indicator is not read.
 */
fun isTileOkey(tile: OkeyTile, indicator: OkeyTile?): Boolean {
    return tile.isOkey
}

/**
 * Okeys act as wildcards. A group is normals of one number in distinct colours, at most four tiles
 * counting okeys. A series is normals of one colour in list order, ascending or descending.
 * Example: [R5, okey, R7] passes as a series with the okey standing for 6, but [R7, R5, R6] fails
 * because order matters.
 */
fun isValidMeld(meld: List<OkeyTile>, indicator: OkeyTile?): Boolean {
    if (meld.size < 3) return false
    val effectiveTiles = meld
    val okeys = effectiveTiles.filter { it.isOkey }
    val normals = effectiveTiles.filter { !it.isOkey }

    if (normals.isEmpty()) {
        // A meld made only of okeys, three or more, is accepted.
        if (okeys.isNotEmpty()) return true
        return false
    }
    
    // Check Groups (Same number, different colors)
    val isGroup = normals.all { it.number == normals.first().number } && 
                  normals.distinctBy { it.tileColor }.size == normals.size &&
                  meld.size <= 4
    if (isGroup) return true

    // Check Series (Same color, consecutive number)
    val isSequence = normals.all { it.tileColor == normals.first().tileColor }
    if (isSequence) {
        // Checking the reversed list lets descending runs such as 7-6-5 pass.
        return isOrderedMeld(effectiveTiles) || isOrderedMeld(effectiveTiles.reversed())
    }

    return false
}

private fun isOrderedMeld(list: List<OkeyTile>): Boolean {
    // Each start value fixes the number expected at each position: (start + i - 1) % 13 + 1, so 13
    // wraps to 1. Example: start 12 with three tiles expects 12, 13, 1.
    for (start in 1..13) {
        var valid = true
        for (i in list.indices) {
            var expectedNum = (start + i - 1) % 13 + 1
            // The 1 test runs before the okey skip, so even an okey cannot stand for a 1 in an
            // inner position. Example: [R13, okey, R2] fails every start because start 13 expects
            // 1 at index 1.
            if (expectedNum == 1 && i > 0 && i < list.size - 1) {
                valid = false; break
            }
            val t = list[i]
            if (t.isOkey) continue
            if (t.number != expectedNum) {
                valid = false; break
            }
        }
        if (valid) return true
    }
    return false
}

/**
 * Scores tiles as placed on the rack, where null slots break sequences. Each block of adjacent
 * tiles is scanned left to right, taking the longest valid meld of three or more from the current
 * position, else moving on one slot. Tiles not in a meld add to the penalty. Score and penalty are
 * returned equal.
 */
fun evaluateSpatialHand(hand: List<OkeyTile?>, indicator: OkeyTile?): HandEvaluation {
    val usedIndices = mutableSetOf<Int>()
    val melds = mutableListOf<List<OkeyTile>>()
    val blocks = mutableListOf<List<Int>>()
    val currentBlock = mutableListOf<Int>()
    
    hand.forEachIndexed { i, tile ->
        if (tile != null) {
            currentBlock.add(i)
        } else {
            if (currentBlock.isNotEmpty()) {
                // The block is copied because currentBlock is cleared and reused; the last block
                // at the end is stored directly since nothing changes it afterwards.
                blocks.add(currentBlock.toList())
                currentBlock.clear()
            }
        }
    }
    if (currentBlock.isNotEmpty()) {
        blocks.add(currentBlock)
    }
    
    blocks.forEach { block ->
        var i = 0
        while (i < block.size) {
            var found = false
            
            // Try the longest remaining run first, down to 3 tiles
            var len = block.size - i
            while (len > 2) {
                val subIndices = block.subList(i, i + len)
                val subTiles = subIndices.map { hand[it]!! }
                
                if (isValidMeld(subTiles, indicator)) {
                    melds.add(subTiles)
                    usedIndices.addAll(subIndices)
                    i += len
                    found = true
                    break
                }
                len--
            }
            
            if (!found) {
                i++
            }
        }
    }
    
    // Okey number is one above the indicator, wrapping 13 to 1 (indicator 7 gives 8, 13 gives 1);
    // 0 without an indicator, so unused false jokers then cost nothing.
    val okeyNum = if (indicator != null) (if (indicator.number == 13) 1 else indicator.number + 1) else 0
    val unused = mutableListOf<OkeyTile>()
    var penalty = 0
    hand.forEachIndexed { i, t ->
        if (t != null && i !in usedIndices) {
            unused.add(t)
            penalty += when {
                // An unused okey costs 100, a false joker the okey number, any other tile its face
                // number.
                t.isOkey -> 100
                t.isFalseJoker -> okeyNum
                else -> t.number
            }
        }
    }
    return HandEvaluation(penalty, penalty, melds, unused)
}

/**
 * Greedy meld extraction on a hand without positions. usedIds tracks only normal tiles; okeys are
 * used by removing them from the okeys list. A first pass finds melds without okeys, a second uses
 * okeys on what is left, and spare okeys go one each onto melds under four tiles. The score is the
 * mass penalty minus 40 + 10 x size per meld, so lower is better (a 3-meld earns 70, a 4-meld 80).
 */
fun extractMeldsGreedy(
    tiles: List<OkeyTile>, 
    indicator: OkeyTile?, 
    groupsFirst: Boolean
): HandEvaluation {
    val okeyNum = if (indicator != null) (if (indicator.number == 13) 1 else indicator.number + 1) else 0
    val okeys = tiles.filter { it.isOkey }.toMutableList()
    val normals = tiles.filter { !it.isOkey }.toMutableList()
    
    val usedIds = mutableSetOf<Int>()
    val melds = mutableListOf<List<OkeyTile>>()

    // Per number, one tile per distinct colour among free normals; three or more colours make a
    // group from the first four. With exactly two colours and allowOkey, one okey completes it. A
    // second same-colour copy stays free for later passes.
    fun doGroups(allowOkey: Boolean) {
        val available = normals.filter { it.id !in usedIds }
        val byNumber = available.groupBy { it.number }
        for ((_, tilesWithNum) in byNumber) {
            val uniqueColors = tilesWithNum.distinctBy { it.tileColor }.toMutableList()
            if (uniqueColors.size >= 3) {
                val meld = uniqueColors.take(4).toMutableList()
                melds.add(meld)
                meld.forEach { usedIds.add(it.id) }
            } else if (allowOkey && uniqueColors.size == 2 && okeys.isNotEmpty()) {
                val meld = uniqueColors.toMutableList()
                meld.add(okeys.removeAt(0))
                melds.add(meld)
                uniqueColors.forEach { usedIds.add(it.id) }
            }
        }
    }

    // Per colour, walks distinct numbers in ascending order, extending a run by +1 steps and, when
    // okeys are allowed, bridging a gap of exactly 2 with one okey. Example: R3, R4, R6 with one
    // okey gives R3, R4, okey, R6.
    fun doSeries(allowOkey: Boolean) {
        val available = normals.filter { it.id !in usedIds }
        val byColor = available.groupBy { it.tileColor }
        for ((_, tilesWithColor) in byColor) {
            val unique = tilesWithColor.distinctBy { it.number }.sortedBy { it.number }
            if (unique.isEmpty()) continue
            var i = 0
            while (i < unique.size) {
                val currentRun = mutableListOf(unique[i])
                // Counts okeys taken by this run so they can be given back if the run is dropped.
                var localOkeysUsed = 0
                var j = i + 1
                while (j < unique.size) {
                    val lastNum = currentRun.last().number
                    if (unique[j].number == lastNum + 1) {
                        currentRun.add(unique[j])
                    } else if (allowOkey && okeys.isNotEmpty() && unique[j].number == lastNum + 2) {
                        currentRun.add(okeys.removeAt(0))
                        localOkeysUsed++
                        currentRun.add(unique[j])
                    } else break
                    j++
                }
                
                // A two-tile run takes one okey at its end to reach three.
                if (allowOkey && currentRun.size == 2 && okeys.isNotEmpty()) {
                    currentRun.add(okeys.removeAt(0))
                    localOkeysUsed++
                }
                
                val lastReal = currentRun.lastOrNull { !it.isOkey }
                // A run ending at 13 may take a same-colour 1 to wrap as 12-13-1. It is kept only
                // if the whole run stays valid, and a 1 already in the run is not taken again.
                if (lastReal != null && lastReal.number == 13) {
                    val firstReal = currentRun.firstOrNull { !it.isOkey }
                    val c = firstReal?.tileColor
                    // The 1 must be free, of the run's colour and not already in the run; a second
                    // 1 of that colour can be taken here.
                    val dupeAce = normals.firstOrNull { it.id !in usedIds && it.number == 1 && it.tileColor == c && it !in currentRun }
                    if (dupeAce != null && isValidMeld(currentRun + dupeAce, indicator)) {
                        currentRun.add(dupeAce)
                    }
                }

                // On success i jumps to j, the first tile the run stopped at; on failure i moves
                // only one step so later starting points are still tried.
                if (currentRun.size >= 3) {
                    melds.add(currentRun.toList())
                    currentRun.forEach { if (!it.isOkey) usedIds.add(it.id) }
                    i = j
                } else {
                    // Return the okeys taken by this discarded run to the front of the list
                    repeat(localOkeysUsed) {
                        // Given-back okeys are put at the front so the next run takes them first.
                        okeys.add(0, currentRun.filter { it.isOkey }.first())
                    }
                    i++
                }
            }
        }
    }

    // First pass without okeys
    if (groupsFirst) {
        doGroups(false)
        doSeries(false)
    } else {
        doSeries(false)
        doGroups(false)
    }
    
    // Second pass may use okeys on the leftovers
    if (groupsFirst) {
        doGroups(true)
        doSeries(true)
    } else {
        doSeries(true)
        doGroups(true)
    }

    // Distribute extra Jokers to melds of size 3
    val finalMelds = melds.map { it.toMutableList() }.toMutableList()
    for (m in finalMelds) {
        if (m.size < 4 && okeys.isNotEmpty()) {
            m.add(okeys.removeAt(0))
        }
    }

    // Unused false jokers are scored at their face number here, unlike in evaluateSpatialHand.
    val unusedNormals = tiles.filter { it.id !in usedIds && !it.isOkey }
    val massPenalty = unusedNormals.sumOf { it.number } + (okeys.size * 100)
    
    // Bonuses for meld size
    val meldBonuses = finalMelds.sumOf { if (it.size >= 3) 40 + (it.size * 10) else 0 }
    val finalScore = massPenalty - meldBonuses

    return HandEvaluation(finalScore, massPenalty, finalMelds, unusedNormals + okeys)
}

/**
 * Heuristic credit for unused tiles that are close to forming melds or pairs; it is subtracted
 * from the score, so higher is better. Example: R4, R5, B5 gets +8 for number 5 in two colours, +3
 * for number 4 in one colour and +12 for red 4-5, total 23.
 */
fun calculatePotentialBonus(unused: List<OkeyTile>, indicator: OkeyTile?): Int {
    var bonus = 0
    val normals = unused.filter { !it.isOkey && !it.isFalseJoker }
    
    // 1. Group Proximity (Same number, different colors)
    normals.groupBy { it.number }.forEach { (_, tiles) ->
        val uniqueColors = tiles.distinctBy { it.tileColor }
        if (uniqueColors.size == 2) bonus += 8
        if (uniqueColors.size == 1) bonus += 3
    }
    
    // 2. Series Proximity (Same color, consecutive numbers)
    normals.groupBy { it.tileColor }.forEach { (_, tiles) ->
        val uniqueNums = tiles.map { it.number }.distinct().sorted()
        // Compares neighbours in the sorted distinct numbers: +12 for adjacent, +6 for a
        // one-number gap.
        for (i in 0 until uniqueNums.size - 1) {
            val diff = uniqueNums[i+1] - uniqueNums[i]
            if (diff == 1) bonus += 12
            else if (diff == 2) bonus += 6
        }
    }
    
    // 3. Duplicate Bonus (Pairs for 7-Pairs Final)
    normals.groupBy { "${it.number}-${it.tileColor}" }.forEach { (_, tiles) ->
        if (tiles.size >= 2) bonus += 15
    }
    
    // 4. Okey Proximity (Ceza Reduction)
    val okeyNum = if (indicator != null) (if (indicator.number == 13) 1 else indicator.number + 1) else -1
    // Runs over all unused tiles including okeys and false jokers: +10 for each tile showing the
    // okey number, +30 more for a tile matching the indicator's number and colour.
    unused.forEach { t ->
        if (t.number == okeyNum) bonus += 10
        if (indicator != null && t.number == indicator.number && t.tileColor == indicator.tileColor) bonus += 30
    }

    return bonus
}

/**
 * Needs at least 14 tiles and seven pairs as counted by countPairs.
 */
fun isSevenPairs(tiles: List<OkeyTile>, indicator: OkeyTile?): Boolean {
    if (tiles.size < 14) return false
    val pairs = countPairs(tiles, indicator)
    return pairs >= 7
}

/**
 * Identical number-and-colour tiles pair up, false jokers pair only with each other, each okey
 * then pairs with one leftover single, and spare okeys pair with each other. Example: R5, R5, R5,
 * B2, one false joker and two okeys give 1 pair, leftovers R5, B2, false joker, two okey pairs
 * with R5 and B2, total 3.
 */
fun countPairs(tiles: List<OkeyTile>, indicator: OkeyTile?): Int {
    val okeyNum = if (indicator != null) (if (indicator.number == 13) 1 else indicator.number + 1) else -1
    val okeys = tiles.filter { it.isOkey }.toMutableList()
    val falseJokers = tiles.filter { it.isFalseJoker }.toMutableList()
    val normals = tiles.filter { !it.isOkey && !it.isFalseJoker }.toMutableList()
    
    var pairs = 0
    val leftover = mutableListOf<OkeyTile>()
    normals.groupBy { "${it.number}-${it.tileColor}" }.forEach { (_, list) ->
        pairs += list.size / 2
        if (list.size % 2 != 0) {
            leftover.add(list.last())
        }
    }
    
    // False jokers pair only with each other
    pairs += falseJokers.size / 2
    if (falseJokers.size % 2 != 0) {
        leftover.add(falseJokers.last())
    }
    
    // Use okeys on leftover false jokers and normal tiles
    while (leftover.isNotEmpty() && okeys.isNotEmpty()) {
        leftover.removeAt(0)
        okeys.removeAt(0)
        pairs++
    }

    pairs += okeys.size / 2
    return pairs
}

/**
 * Builds the same pairs as countPairs, stored as two-tile melds. Leftover normals here also
 * include an odd false joker, since only okeys are filtered out. Unpaired tiles cost 100 for an
 * okey or their face number, and each pair lowers the score by 20.
 */
fun evaluatePairsHand(tiles: List<OkeyTile>, indicator: OkeyTile?): HandEvaluation {
    val okeys = tiles.filter { it.isOkey }.toMutableList()
    val falseJokers = tiles.filter { it.isFalseJoker }.toMutableList()
    val normals = tiles.filter { !it.isOkey && !it.isFalseJoker }.toMutableList()
    
    val melds = mutableListOf<List<OkeyTile>>()
    val usedIds = mutableSetOf<Int>()
    
    // Find pairs of normals
    normals.groupBy { "${it.number}-${it.tileColor}" }.forEach { (_, list) ->
        for (i in 0 until list.size / 2) {
            val pair = listOf(list[i * 2], list[i * 2 + 1])
            melds.add(pair)
            usedIds.add(pair[0].id)
            usedIds.add(pair[1].id)
        }
    }
    
    // Use false jokers as pairs
    for (i in 0 until falseJokers.size / 2) {
        val pair = listOf(falseJokers[i * 2], falseJokers[i * 2 + 1])
        melds.add(pair)
        usedIds.add(pair[0].id)
        usedIds.add(pair[1].id)
    }

    // Use Okeys on leftover normals
    val leftoverNormals = tiles.filter { it.id !in usedIds && !it.isOkey }.toMutableList()
    while (leftoverNormals.isNotEmpty() && okeys.isNotEmpty()) {
        val tile = leftoverNormals.removeAt(0)
        val okey = okeys.removeAt(0)
        val pair = listOf(tile, okey)
        melds.add(pair)
        usedIds.add(tile.id)
        usedIds.add(okey.id)
    }

    while (okeys.size >= 2) {
        val firstOkey = okeys.removeAt(0)
        val secondOkey = okeys.removeAt(0)
        val pair = listOf(firstOkey, secondOkey)
        melds.add(pair)
        usedIds.add(firstOkey.id)
        usedIds.add(secondOkey.id)
    }

    val unused = tiles.filter { it.id !in usedIds }
    var rawPenalty = 0
    unused.forEach { 
        rawPenalty += if (it.isOkey) 100 else it.number 
    }
    
    // More pairs give a lower score
    val finalScore = rawPenalty - (melds.size * 20)
    
    return HandEvaluation(finalScore, rawPenalty, melds, unused)
}

/**
 * Lists every meld containing anchor that can be built from others. Groups take anchor plus one
 * tile per other colour of its number, sizes 3 and 4, with okeys replacing some real tiles. Series
 * try windows of 3 to 5 consecutive numbers, wrapping 13 to 1, with okeys filling missing numbers.
 * Every candidate is checked with isValidMeld.
 */
private fun findCandidateMelds(anchor: OkeyTile, others: List<OkeyTile>, indicator: OkeyTile?): List<List<OkeyTile>> {
    val results = mutableListOf<List<OkeyTile>>()
    val okeys = others.filter { it.isOkey }
    val nonOkeys = others.filter { !it.isOkey }

    // 1. Groups
    val sameNumOther = nonOkeys.filter { it.number == anchor.number && it.tileColor != anchor.tileColor }
    val uniqueColors = sameNumOther.groupBy { it.tileColor }.mapValues { it.value.first() }
    val colorList = uniqueColors.keys.toList()
    for (size in 3..4) {
        val neededReal = size - 1
        for (numOkeys in 0..minOf(neededReal, okeys.size)) {
            val numRealNeeded = neededReal - numOkeys
            if (numRealNeeded > colorList.size) continue
            // combin holds ascending indexes into colorList, the current choice of colours; with
            // numRealNeeded 0 it is empty and the loop runs once.
            val combin = IntArray(numRealNeeded) { it }
            while (true) {
                val combo = combin.map { uniqueColors[colorList[it]]!! }
                val jokersPart = okeys.take(numOkeys)
                val meld = listOf(anchor) + combo + jokersPart
                if (isValidMeld(meld, indicator)) results.add(meld)
                var idx = numRealNeeded - 1
                // Moves to the next combination in lexicographic order: find the rightmost index
                // not yet at its maximum, bump it, reset the rest after it. Example: two of three
                // colours goes [0,1], [0,2], [1,2], then stops.
                while (idx >= 0 && combin[idx] == colorList.size - numRealNeeded + idx) idx--
                if (idx < 0) break
                combin[idx]++
                for (i in idx + 1 until numRealNeeded) combin[i] = combin[i - 1] + 1
            }
        }
    }

    // 2. Series
    val sameColorOther = nonOkeys.filter { it.tileColor == anchor.tileColor }
    val uniqueNums = sameColorOther.groupBy { it.number }.mapValues { it.value.first() }
    for (size in 3..5) {
        for (startNum in 1..13) {
            // Example: start 12 with size 3 gives 12, 13, 1; the 1 is last, so the window is kept.
            val nums = (0 until size).map { ((startNum - 1 + it) % 13) + 1 }
            val anchorIdx = nums.indexOf(anchor.number)
            if (anchorIdx == -1) continue
            
            // A 1 may only sit at either end of a run
            val onePos = nums.indexOf(1)
            if (onePos > 0 && onePos < size - 1) continue

            val slots = arrayOfNulls<OkeyTile>(size)
            slots[anchorIdx] = anchor
            val needed = mutableListOf<Int>()
            for (i in 0 until size) {
                if (i == anchorIdx) continue
                val match = uniqueNums[nums[i]]
                if (match != null) slots[i] = match else needed.add(i)
            }
            // Okeys are always taken from the front of the list, since any okey fits any slot.
            if (needed.size <= okeys.size) {
                val okIter = okeys.iterator()
                for (i in needed) slots[i] = okIter.next()
                val meld = slots.filterNotNull()
                if (meld.size == size && isValidMeld(meld, indicator)) results.add(meld)
            }
        }
    }
    return results
}

/**
 * Exact-cover search: true only if every tile belongs to some valid meld. Memo keys are the sorted
 * ids of the remaining tiles, so tile ids must be unique.
 */
fun canPartitionIntoValidMelds(tiles: List<OkeyTile>, indicator: OkeyTile?): Boolean {
    val memo = HashMap<String, Boolean>()
    return solve(memo, tiles, indicator)
}

private fun solve(memo: HashMap<String, Boolean>, remaining: List<OkeyTile>, indicator: OkeyTile?): Boolean {
    if (remaining.isEmpty()) return true
    // One or two leftover tiles can never form a meld.
    if (remaining.size < 3) return false
    
    val stateKey = remaining.map { it.id }.sorted().joinToString(",")
    memo[stateKey]?.let { return it }

    // Anchor on the first non-okey tile; only okeys left must form one meld
    val anchor = remaining.firstOrNull { !it.isOkey } ?: run { 
        // Only okeys remain: they must form a single meld of 3 to 5 tiles.
        val res = (remaining.size in 3..5 && isValidMeld(remaining, indicator))
        memo[stateKey] = res
        return res
    }

    val others = remaining.filter { it.id != anchor.id }
    val candidates = findCandidateMelds(anchor, others, indicator)
    for (c in candidates) {
        val cIds = c.map { it.id }.toSet()
        val nextRemaining = remaining.filter { it.id !in cIds }
        if (solve(memo, nextRemaining, indicator)) {
            memo[stateKey] = true
            return true
        }
    }
    memo[stateKey] = false
    return false
}

/**
 * Main evaluator; lower score is better and -1000 marks a finishing hand. Ties between the greedy
 * orders go to groups first. Zero penalty, seven pairs, or an exact split of 14 or 15 tiles all
 * finish. With five or six pairs the pairs evaluation is used when it scores lower, and always at
 * six.
 */
fun getHandEvaluation(hand: List<OkeyTile>, indicator: OkeyTile?): HandEvaluation {
    // Try both orders and keep the lower score
    val groupsFirstEval = extractMeldsGreedy(hand, indicator, true)
    val seriesFirstEval = extractMeldsGreedy(hand, indicator, false)
    
    val bestNormal = if (groupsFirstEval.score <= seriesFirstEval.score) groupsFirstEval else seriesFirstEval
    
    // Subtract potential bonus from the score
    val potential = calculatePotentialBonus(bestNormal.unused, indicator)
    val result = bestNormal.copy(score = bestNormal.score - potential)
    
    // Opening checks
    val pairs = countPairs(hand, indicator)
    // penalty is the greedy mass penalty, unaffected by the potential bonus, so zero means no
    // unused normal tile with a number and no leftover okey.
    if (result.penalty == 0) return result.copy(score = -1000)
    if (pairs >= 7) return evaluatePairsHand(hand, indicator).copy(score = -1000, penalty = 0)
    
    if (pairs >= 5) {
        val pEval = evaluatePairsHand(hand, indicator)
        if (pEval.score < result.score || pairs >= 6) return pEval
    }
    
    // Check if hand fits perfectly into melds (Opening possibility)
    if (hand.size in 14..15 && canPartitionIntoValidMelds(hand, indicator)) {
        return result.copy(score = -1000, penalty = 0)
    }

    return result
}

/**
 * A tile helps if it is an okey, or if taking it and discarding the best other tile finishes the
 * hand, puts more tiles in melds, or raises pairs to five or more; otherwise, if it extends a
 * current meld when appended. Each call runs many hand evaluations through selectBestDiscard.
 */
fun doesTileHelp(hand: List<OkeyTile>, tile: OkeyTile, indicator: OkeyTile?): Boolean {
    if (tile.isOkey) return true
    val currentEval = getHandEvaluation(hand, indicator)
    val testHandWithNew = hand + tile
    // Find the tile that would be discarded from the extended hand, keeping the new one
    val discardFromTest = selectBestDiscard(testHandWithNew, indicator, tile.id)
    val testHandAfterDrop = testHandWithNew.filter { it.id != discardFromTest.id }
    val newEval = getHandEvaluation(testHandAfterDrop, indicator)
    
    // Count tiles in melds
    val currentMeldTileCount = currentEval.melds.sumOf { it.size }
    val newMeldTileCount = newEval.melds.sumOf { it.size }
    
    val currentPairs = countPairs(hand, indicator)
    val newPairs = countPairs(testHandAfterDrop, indicator)

    if (newEval.penalty == 0) return true
    if (newMeldTileCount > currentMeldTileCount) return true
    if (newPairs > currentPairs && newPairs >= 5) return true
    
    // Also check if it helps extend an existing meld directly
    for (m in currentEval.melds) {
        if (isValidMeld(m + tile, indicator)) return true
    }
    
    return false
}

/**
 * Removes each candidate tile in turn and scores the rest. Okeys and the just-picked tile are
 * skipped unless the hand has one tile. Tiles outside current melds are preferred, then the
 * removal keeping most tiles in melds, false jokers, lowest penalty, no defence risk, highest
 * value.
 */
fun selectBestDiscard(
    hand: List<OkeyTile>,
    indicator: OkeyTile?,
    pickedTileId: Int? = null,
    victimLivePenalty: Int = 0
): OkeyTile {
    data class Candidate(
        val tile: OkeyTile,
        val meldTileCount: Int,
        val penalty: Int,
        val tileValue: Int,
        val defenseRisk: Boolean,
        val isInMeld: Boolean
    )
    
    // Calculate okey number once (same for all tiles being evaluated)
    val okeyNum = indicator?.let { if (it.number == 13) 1 else it.number + 1 } ?: -1
    val currentEval = getHandEvaluation(hand, indicator)
    val meldIds = currentEval.melds.flatten().map { it.id }.toSet()
    
    val evals = hand.mapIndexedNotNull { index, tile ->
        if (pickedTileId != null && tile.id == pickedTileId && hand.size > 1) return@mapIndexedNotNull null
        if (isTileOkey(tile, indicator) && hand.size > 1) return@mapIndexedNotNull null // Must not touch the Jokers!
        
        val testHand = hand.toMutableList()
        val removedTile = testHand.removeAt(index)
        val eval = getHandEvaluation(testHand, indicator)
        val meldTileCount = eval.melds.sumOf { it.size }
        
        // Example: indicator 5 makes the okey number 6, so any non-okey 6 is valued 12; false
        // jokers 13; other tiles their face number.
        val tileValue = when {
            removedTile.isFalseJoker -> 13
            removedTile.number == okeyNum -> 12
            else -> removedTile.number
        }
        // Defence risk marks tiles valued above 10 while victimLivePenalty is under 20.
        val defenseRisk = victimLivePenalty < 20 && tileValue > 10
        Candidate(removedTile, meldTileCount, eval.penalty, tileValue, defenseRisk, removedTile.id in meldIds)
    }
    
    if (evals.isEmpty()) {
        // Reached when every tile is skipped, such as a hand of only okeys; a random tile is then
        // returned.
        return hand.random()
    }

    // 1. Never discard melded tiles if possible
    val nonMelded = evals.filter { !it.isInMeld }
    val targetPool = if (nonMelded.isNotEmpty()) nonMelded else evals

    // 2. Prioritize saving potential (High meld size first)
    // 3. Prioritize clearing False Okeys
    // 4. Prioritize lowest penalty
    // 5. Prefer tiles without defense risk
    // 6. Prioritize highest value (to be safe)
    
    return targetPool.sortedWith(
        compareByDescending<Candidate> { it.meldTileCount }
        .thenByDescending { it.tile.isFalseJoker }
        .thenBy { it.penalty }
        .thenBy { it.defenseRisk }
        .thenByDescending { it.tileValue }
    ).first().tile
}

/**
 * Base indicator points by colour; other colours and a null indicator give 20.
 */
fun gostergePuani(indicatorTile: OkeyTile?): Int = when(indicatorTile?.tileColor) {
    TileColor.BLUE -> 30
    TileColor.RED -> 40
    TileColor.BLACK -> 50
    else -> 20
}

/**
 * The result depends only on the indicator colour: ten times the base, e.g. RED gives 400.
 */
fun calculateDonneCeza(eval: HandEvaluation, indicatorTile: OkeyTile?): Int {
    val base = gostergePuani(indicatorTile)
    return base * 10 
}

/**
 * Rack-based penalty: with five or more pairs the pairs penalty is doubled, otherwise the spatial
 * penalty is used; either is multiplied by the indicator colour's multiplier, or 1 without an
 * indicator.
 */
fun calculateUnperedSum(hand: List<OkeyTile?>, indicator: OkeyTile?, isIndicatorShown: Boolean = false): Int {
    val tiles = hand.filterNotNull()
    val multiplier = indicator?.tileColor?.multiplier ?: 1
    val spatialEval = evaluateSpatialHand(hand, indicator)
    
    val finalPenalty: Int
    if (countPairs(tiles, indicator) >= 5) {
        val pEval = evaluatePairsHand(tiles, indicator)
        finalPenalty = pEval.penalty * 2
    } else {
        finalPenalty = spatialEval.penalty
    }
    
    return finalPenalty * multiplier
}

/**
 * Lays the hand onto 32 slots forming two rows of 16. With five or more pairs, pairs go in order
 * with one empty slot after each, then singles. Otherwise melds run left to right with gaps,
 * moving to row two at slot 16 when a meld would not fit, and unused tiles fill the first empty
 * slots.
 */
fun autoSortHandToSlots(hand: List<OkeyTile>, indicator: OkeyTile?): List<OkeyTile?> {
    val eval = getHandEvaluation(hand, indicator)
    val pairsCount = countPairs(hand, indicator)
    val slots = MutableList<OkeyTile?>(32) { null }
    
    if (pairsCount >= 5) {
        // --- PAIRS SORTING ---
        var slotIdx = 0
        // All false jokers share one key and all okeys another, so here okeys pair only with each
        // other, not with singles.
        val grouped = hand.groupBy { if (it.isFalseJoker) "FJ" else if (it.isOkey) "OKEY" else "${it.number}-${it.tileColor}" }
        val leftovers = mutableListOf<OkeyTile>()
        
        grouped.forEach { (_, list) ->
            for (i in 0 until list.size / 2) {
                // The guard keeps slotIdx + 1 inside the 32 slots; pairs past it get no slot.
                if (slotIdx < 31) {
                    slots[slotIdx] = list[i * 2]
                    slots[slotIdx + 1] = list[i * 2 + 1]
                    slotIdx += 3 // Gap after each pair
                }
            }
            if (list.size % 2 != 0) leftovers.add(list.last())
        }
        for (l in leftovers) {
            if (slotIdx < 32) { slots[slotIdx] = l; slotIdx++ }
        }
    } else {
        // --- SERIES SORTING ---
        val row2Start = 16
        var slotCursor = 0
        var activeRow = 1
        
        eval.melds.forEach { meld ->
            if (activeRow == 1 && slotCursor + meld.size > 16) {
                activeRow = 2
                slotCursor = row2Start
            }
            if (activeRow == 1) {
                for (t in meld) { slots[slotCursor] = t; slotCursor++ }
                // The gap is added only while still inside row one; a meld ending exactly at slot
                // 16 leaves the cursor at 16 for the next check.
                if (slotCursor < 16) slotCursor++ // Gap
            } else {
                for (t in meld) { 
                    if (slotCursor < 32) { slots[slotCursor] = t; slotCursor++ } 
                }
                if (slotCursor < 31) slotCursor++ // Gap for second row as well
            }
        }

        // Unused tiles into remaining slots
        val unused = eval.unused.sortedWith(compareBy({ it.tileColor }, { it.number } ))
        for (u in unused) {
            // Fills any empty slot, including the gaps between melds; tiles left when no slot is
            // free are not placed.
            val idx = slots.indexOfFirst { it == null }
            if (idx != -1) slots[idx] = u
        }
    }
    
    return slots
}

/**
 * Flat layout for a bot hand: melds largest first separated by one empty slot, then unused tiles
 * sorted by colour ordinal and number; only the first 32 entries are kept and row boundaries are
 * ignored.
 */
fun botHandToDisplaySlots(hand: List<OkeyTile>, indicator: OkeyTile?): List<OkeyTile?> {
    val eval = getHandEvaluation(hand, indicator)
    val melds = eval.melds.sortedByDescending { it.size }
    val unused = eval.unused.sortedWith(compareBy({ it.tileColor.ordinal }, { it.number }))
    
    val sequence = mutableListOf<OkeyTile?>()
    melds.forEachIndexed { mIdx, meld ->
        if (mIdx > 0) sequence.add(null)
        sequence.addAll(meld)
    }
    if (unused.isNotEmpty()) {
        if (sequence.isNotEmpty()) sequence.add(null)
        sequence.addAll(unused)
    }
    
    val slots = MutableList<OkeyTile?>(32) { null }
    sequence.forEachIndexed { idx, tile ->
        if (idx < 32) slots[idx] = tile
    }
    return slots
}

fun moveTileOnRack(playerHand: MutableList<OkeyTile?>, from: Int, to: Int) {
    if (from == to) return
    // An empty source slot makes the move a no-op.
    val movedTile = playerHand[from] ?: return
    
    // The source is cleared first so it counts as free space when the target row is searched.
    playerHand[from] = null
    
    // The target row is fixed by to / 16; searching and shifting stay inside that 16-slot row.
    val row = to / 16
    val rowStart = row * 16
    val rowEnd = rowStart + 15
    
    if (playerHand[to] == null) {
        playerHand[to] = movedTile
    } else {
        var rightEmpty = -1
        for (i in to + 1..rowEnd) if (playerHand[i] == null) { rightEmpty = i; break }
        var leftEmpty = -1
        for (i in to - 1 downTo rowStart) if (playerHand[i] == null) { leftEmpty = i; break }
        
        val targetEmpty = when {
            rightEmpty != -1 && leftEmpty != -1 -> {
                // The nearest empty slot wins, ties going right. Example: to = 5 with empties at 8
                // and 2 picks 8, and tiles at 5..7 shift to 6..8.
                if (rightEmpty - to <= to - leftEmpty) rightEmpty else leftEmpty
            }
            rightEmpty != -1 -> rightEmpty
            leftEmpty != -1 -> leftEmpty
            else -> -1
        }
        
        if (targetEmpty != -1) {
            if (targetEmpty > to) {
                // Shift right
                for (i in targetEmpty downTo to + 1) playerHand[i] = playerHand[i - 1]
            } else {
                // Shift left
                for (i in targetEmpty until to) playerHand[i] = playerHand[i + 1]
            }
            playerHand[to] = movedTile
        } else {
            // No empty space in row, return to original position
            playerHand[from] = movedTile
        }
    }
}

private fun isVibrationAllowed(context: Context): Boolean {
    val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // Only silent mode blocks vibration; vibrate mode still allows it.
    return am.ringerMode != AudioManager.RINGER_MODE_SILENT
}

private fun getVibrator(context: Context): Vibrator {
    // API 31+ uses VibratorManager's default vibrator; older versions use the deprecated vibrator
    // service.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
    } else {
        @Suppress("DEPRECATION")
        context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }
}

fun vibrateForTurn(context: Context, isEnabled: Boolean = true) {
    if (!isEnabled) return
    val now = System.currentTimeMillis()
    // Throttle repeated turn vibrations
    if (now - lastTurnVibrateMs < 800L) return
    // The timestamp is set before the ringer check, so a call blocked by silent mode still starts
    // a new 800 ms window.
    lastTurnVibrateMs = now
    if (!isVibrationAllowed(context)) return
    val vibrator = getVibrator(context)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createOneShot(60L, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        @Suppress("DEPRECATION")
        vibrator.vibrate(60L)
    }
}

fun vibrateForDayama(context: Context, slapCount: Int, isEnabled: Boolean = true) {
    if (!isEnabled) return
    if (!isVibrationAllowed(context)) return
    val vibrator = getVibrator(context)
    // Timings in ms alternate wait and vibrate, starting with no delay; one slap gives one 200 ms
    // pulse, two give two 150 ms pulses, any other count three pulses ending in 400 ms. Repeat
    // index -1 plays the pattern once, and this path is not throttled.
    val pattern = when (slapCount) {
        1   -> longArrayOf(0, 200)
        2   -> longArrayOf(0, 150, 80, 150)
        else -> longArrayOf(0, 120, 70, 120, 70, 400)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1))
    } else {
        @Suppress("DEPRECATION")
        vibrator.vibrate(pattern, -1)
    }
}
