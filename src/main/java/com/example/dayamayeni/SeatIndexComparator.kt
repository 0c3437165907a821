package com.example.dayamayeni

/** Orders table players by seat index. */
class SeatIndexComparator : Comparator<TablePlayer> {
    /**
     * Sorts ascending. Equal seat indexes compare as zero, so stable sorts keep input order.
     */
    override fun compare(a: TablePlayer, b: TablePlayer) = compareValues(a.seatIndex, b.seatIndex)
}
