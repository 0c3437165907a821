/*
 * Orders items, which must be OnlinePresenceUser, by lastSeen with the most recent first.
 */
package com.example.dayamayeni

import kotlin.comparisons.compareValues

class LastSeenDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((b as OnlinePresenceUser).lastSeen, (a as OnlinePresenceUser).lastSeen)
    }
}
