/*
 * Sorts lists longest first by comparing b's size against a's.
 */
package com.example.dayamayeni

class SizeDescendingComparator<T> : Comparator<List<T>> {
    override fun compare(a: List<T>, b: List<T>) = b.size.compareTo(a.size)
}
