/*
 * Orders pairs by their Int second value, largest first, by swapping the arguments.
 */
package app.streame.tv

class PairSecondDescComparator<T> : Comparator<Pair<*, Int>> {
    override fun compare(a: Pair<*, Int>, b: Pair<*, Int>): Int =
        compareValues(b.second, a.second)
}
