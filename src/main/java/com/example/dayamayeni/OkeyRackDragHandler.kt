/*
 * Drives a single-tile drag on the rack: onDrag adds finger movement to dragOffset, and on release
 * the tile's current centre decides the outcome. A drop within 1.5 tile widths of the indicator
 * calls onWin; otherwise, if the tile rose more than one tile height and lies within 4 widths of
 * the discard area, onDiscard is called; otherwise the tile snaps to the nearest of 32 slots and
 * onMove fires if that slot differs. Positions and callbacks are read through State at release
 * time, so the latest values are used, and dragOffset returns to zero after every release.
 */
package com.example.dayamayeni

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.pow
import kotlin.math.sqrt

suspend fun PointerInputScope.okeyRackDragHandler(
    haptic: HapticFeedback,
    isDragging: MutableState<Boolean>,
    currentTurn: State<Int>,
    hand: List<OkeyTile?>,
    tileWidthPx: Float,
    tileHeightPx: Float,
    tile: OkeyTile,
    dragOffset: MutableState<Offset>,
    currentRackPosition: State<Offset>,
    currentIndicatorPosition: State<Offset>,
    currentDiscardAreaPosition: State<Offset>,
    currentOnWin: State<(Int) -> Unit>,
    currentOnDiscard: State<(Int) -> Unit>,
    currentOnMove: State<(Int, Int) -> Unit>,
    draggedIndices: MutableState<List<Int>>
) {
    detectDragGestures(
        onDragStart = {
            isDragging.value = true
            if (currentTurn.value == 0) {
                // Haptic feedback happens only when currentTurn is 0, but isDragging is set for
                // any turn.
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            }
        },
        onDragEnd = {
            isDragging.value = false

            // Find current visual index of the tile using IDs
            val currentIndex = hand.indexOfFirst { it?.id == tile.id }

            if (currentIndex != -1) {
                // Slots run 16 to a row, so index 17 has its origin at column 1, row 1.
                val tileTargetXPx = (currentIndex % 16) * tileWidthPx
                val tileTargetYPx = (currentIndex / 16) * tileHeightPx

                // The accumulated drag added to the slot origin gives where the tile is drawn now,
                // relative to the rack.
                val currentLocalTileX = dragOffset.value.x + tileTargetXPx
                val currentLocalTileY = dragOffset.value.y + tileTargetYPx

                val currentGlobalTileCenterX = currentRackPosition.value.x + currentLocalTileX + tileWidthPx / 2f
                val currentGlobalTileCenterY = currentRackPosition.value.y + currentLocalTileY + tileHeightPx / 2f

                // The indicator's target point is one tile width right of and half a tile height
                // below its position.
                val distToIndicator = sqrt(
                    (currentGlobalTileCenterX - (currentIndicatorPosition.value.x + tileWidthPx)).toDouble().pow(2) +
                    (currentGlobalTileCenterY - (currentIndicatorPosition.value.y + tileHeightPx / 2f)).toDouble().pow(2)
                )

                val discardAreaCenterX = currentDiscardAreaPosition.value.x + tileWidthPx / 2f
                val discardAreaCenterY = currentDiscardAreaPosition.value.y + tileHeightPx / 2f

                val distToDiscard = sqrt(
                    (currentGlobalTileCenterX - discardAreaCenterX).toDouble().pow(2) +
                    (currentGlobalTileCenterY - discardAreaCenterY).toDouble().pow(2)
                )

                // True only when the tile's top is more than one tile height above the rack's top
                // edge.
                val hasMovedUpSignificantly = currentLocalTileY < -(tileHeightPx * 1.0f)

                // The win check comes first, so a drop near both the indicator and the discard
                // area counts as a win.
                if (distToIndicator < tileWidthPx * 1.5f) {
                    currentOnWin.value(currentIndex)
                } else if (hasMovedUpSignificantly && distToDiscard < tileWidthPx * 4.0f) {
                    currentOnDiscard.value(currentIndex)
                } else {
                    // Adding half a tile before truncating rounds to the nearest slot; with 100 px
                    // tiles, x = 260 gives (260 + 50) / 100 = 3.1, column 3, and clamping pins far
                    // drops to the rack edge.
                    val dropColumn = (((currentLocalTileX + tileWidthPx / 2f) / tileWidthPx).toInt())
                        .coerceIn(0, 15)
                    val dropRow = (((currentLocalTileY + tileHeightPx / 2f) / tileHeightPx).toInt())
                        .coerceIn(0, 1)
                    val dropIndex = dropRow * 16 + dropColumn
                    // Dropping a tile back onto its own slot calls no callback and gives no
                    // haptic.
                    if (dropIndex != currentIndex && dropIndex in 0..31) {
                        if (currentTurn.value == 0) {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        }
                        currentOnMove.value(currentIndex, dropIndex)
                    }
                }
            }
            dragOffset.value = Offset.Zero
        },
        onDrag = { change, dragAmount ->
            // Single-tile drag only moves while no group drag is active
            if (draggedIndices.value.isEmpty()) {
                // The change is consumed and the tile moved only when no group drag is active;
                // otherwise dragOffset stays unchanged.
                change.consume()
                dragOffset.value = dragOffset.value + dragAmount
            }
        }
    )
}
