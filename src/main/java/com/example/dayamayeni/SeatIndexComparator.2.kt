package com.example.dayamayeni

class SeatIndexComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Elements must be TablePlayer or the cast throws ClassCastException.
        val seatA = (a as TablePlayer).seatIndex
        val seatB = (b as TablePlayer).seatIndex
        return compareValues(seatA, seatB)
    }
}
