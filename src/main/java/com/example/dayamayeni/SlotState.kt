package com.example.dayamayeni

/**
 * Private, so these states are visible only within this file.
 */
private enum class SlotState { SPINNING, SETTLING, SETTLED }
