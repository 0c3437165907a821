/*
 * Orders lists by size, largest first, by comparing b's size against a's.
 */
package com.example.dayamayeni

internal class ListSizeDescendingComparator : Comparator<List<*>> {
    override fun compare(a: List<*>, b: List<*>): Int = b.size.compareTo(a.size)
}
