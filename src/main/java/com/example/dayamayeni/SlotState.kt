package com.example.dayamayeni

/**
 * States of a matchmaking slot, shared with MatchmakingListener.
 */
enum class SlotState { SPINNING, SETTLING, SETTLED }
