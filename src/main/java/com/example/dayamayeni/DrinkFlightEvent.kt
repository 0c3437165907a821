package com.example.dayamayeni

/**
 * One served drink round: the drink, the seats it flies to and the message shown with it.
 */
data class DrinkFlightEvent(
    val type: DrinkType,
    val seats: List<Int>,
    val message: String
)
