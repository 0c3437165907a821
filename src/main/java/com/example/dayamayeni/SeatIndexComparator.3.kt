package com.example.dayamayeni

import kotlin.comparisons.compareValues

/**
 * Elements must be TablePlayer; any other type throws ClassCastException. Orders by ascending
 * seatIndex.
 */
class SeatIndexComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as TablePlayer).seatIndex, (b as TablePlayer).seatIndex)
    }
}
