/*
 * Orders previews by ascending year, and a null year counts as Int.MAX_VALUE, so items with no
 * year sort last.
 */
package app.streame.tv

import app.streame.tv.api.MetaPreview

class MovieYearComparator<T> : Comparator<MetaPreview> {
    override fun compare(a: MetaPreview, b: MetaPreview): Int {
        val ya = a.year ?: Int.MAX_VALUE
        val yb = b.year ?: Int.MAX_VALUE
        return compareValues(ya, yb)
    }
}
