/*
 * Lists every screen the app can show, from splash to shop.
 */
package com.example.dayamayeni

enum class GameScreen { SPLASH, ENTRY, SETTINGS, GAME, SALON_TYPE, SALON, COIN_SALON, COIN_MATCHMAKING, MULTIPLAYER_GAME, SHOP }
