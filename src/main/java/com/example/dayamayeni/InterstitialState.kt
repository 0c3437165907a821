package com.example.dayamayeni

/**
 * Single process-wide instance whose counters return to their defaults whenever the process
 * restarts.
 */
internal object InterstitialState {
    // Bir sonraki interstitial için hedef oyun sayısı (rastgele 3 veya 4)
    var nextAdThreshold: Int = (3..4).random()

    // Başlatılan oyunların sayacı
    var gameStartCount: Int = 0
}
