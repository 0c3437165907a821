/*
 * After a long press, finds the longest valid meld that contains the pressed tile and drags it as
 * a group. onDragStart widens from index across contiguous non-null tiles within one 16-slot row,
 * then tests every span of three or more that includes index. It stores the longest span that
 * isValidMeld accepts in draggedIndices, which also stops the single-tile handler from moving.
 * onDrag accumulates groupDragOffset, and onDragEnd snaps the group's first tile to the nearest
 * slot and passes the indices and that slot to onMoveGroup. Both states are cleared after every
 * release; if no meld is found, release does nothing.
 */
package com.example.dayamayeni

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

// ── OkeyRack group drag handler ───────────────────────────────────────────────

suspend fun PointerInputScope.okeyRackGroupDragHandler(
    index: Int,
    hand: List<OkeyTile?>,
    indicatorTile: OkeyTile?,
    draggedIndices: MutableState<List<Int>>,
    groupDragOffset: MutableState<Offset>,
    tileWidthPx: Float,
    tileHeightPx: Float,
    currentOnMoveGroup: State<(List<Int>, Int) -> Unit>
) {
    detectDragGesturesAfterLongPress(
        onDragStart = {
            // Extend left and right across contiguous tiles within the same row
            var startIndex = index
            while (startIndex > 0 && hand[startIndex - 1] != null && startIndex % 16 != 0) {
                // This stops at a null slot or a row start, so index 18 with tiles in 16..20
                // reaches 16 but never enters row 0.
                startIndex--
            }

            var endIndex = index
            while (endIndex < 31 && hand[endIndex + 1] != null && (endIndex + 1) % 16 != 0) {
                // This can read up to hand[31], so hand needs at least 32 entries.
                endIndex++
            }

            var bestDragIndices = emptyList<Int>()

            // Pick the longest valid meld containing the pressed tile
            for (s in startIndex..index) {
                for (e in index..endIndex) {
                    if (e - s + 1 >= 3) {
                        val subList = (s..e).mapNotNull { hand[it] }
                        // A span is kept only if none of its slots is null, since mapNotNull would
                        // otherwise shorten it.
                        if (subList.size == e - s + 1) {
                            // The strict comparison keeps the first span found on ties, which is
                            // the one with the smallest start.
                            if (isValidMeld(subList, indicatorTile) && subList.size > bestDragIndices.size) {
                                bestDragIndices = (s..e).toList()
                            }
                        }
                    }
                }
            }

            if (bestDragIndices.isNotEmpty()) {
                draggedIndices.value = bestDragIndices
            } else {
                draggedIndices.value = emptyList()
            }
            groupDragOffset.value = Offset.Zero
        },
        onDragEnd = {
            if (draggedIndices.value.isNotEmpty()) {
                // Only the group's first slot locates the drop, and the whole index list goes to
                // the callback with it.
                val startTargetX = draggedIndices.value.first() % 16
                val startTargetY = draggedIndices.value.first() / 16

                val tileTargetXPx = startTargetX * tileWidthPx
                val tileTargetYPx = startTargetY * tileHeightPx

                val currentLocalTileX = groupDragOffset.value.x + tileTargetXPx
                val currentLocalTileY = groupDragOffset.value.y + tileTargetYPx

                // This uses the same nearest-slot rounding as a single tile; first index 20
                // dragged left by 2.4 tiles gives x = 1.6 tiles, and 1.6 + 0.5 = 2.1 gives column
                // 2, so the start slot is 18.
                val dropColumn = ((currentLocalTileX + tileWidthPx / 2f) / tileWidthPx).toInt().coerceIn(0, 15)
                val dropRow = ((currentLocalTileY + tileHeightPx / 2f) / tileHeightPx).toInt().coerceIn(0, 1)
                val dropStartIndex = dropRow * 16 + dropColumn

                currentOnMoveGroup.value(draggedIndices.value, dropStartIndex)
            }
            draggedIndices.value = emptyList()
            groupDragOffset.value = Offset.Zero
        },
        onDrag = { change, dragAmount ->
            change.consume()
            groupDragOffset.value += dragAmount
        }
    )
}
