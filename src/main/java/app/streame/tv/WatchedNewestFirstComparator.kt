/*
 * Orders items by updatedAt descending by swapping arguments to compareValues; null values sort
 * last.
 */
package app.streame.tv

import app.streame.tv.api.StateRowItem
import kotlin.comparisons.compareValues

class WatchedNewestFirstComparator : Comparator<StateRowItem> {
    override fun compare(a: StateRowItem, b: StateRowItem) =
        compareValues(b.updatedAt, a.updatedAt)
}
