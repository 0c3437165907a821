package com.example.dayamayeni

// The Realtime Database stores a drink by its name ("TEA" / "COFFEE").
enum class DrinkType { TEA, COFFEE }
