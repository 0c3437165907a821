package com.example.dayamayeni

/**
 * Number and tileColor are mutable so replaceWith can reassign a false joker; id stays fixed.
 */
data class OkeyTile(
    val id: Int,
    var number: Int,
    var tileColor: TileColor,
    val isFalseJoker: Boolean = false,
    var isOkey: Boolean = false,
    var isHidden: Boolean = false
) {
    // Only a false joker takes on the number and color of another tile
    fun replaceWith(newNumber: Int, newColor: TileColor) {
        if (isFalseJoker) {
            number = newNumber
            tileColor = newColor
        }
    }
}
