package com.example.dayamayeni

// Where a served cup lands for each seat, in dp from the table's centre: 0 = the player (bottom),
// 1 = right, 2 = across (top), 3 = left.
val DRINK_TARGET_X = listOf(0f, 300f, 0f, -300f)
val DRINK_TARGET_Y = listOf(130f, 0f, -130f, 0f)
