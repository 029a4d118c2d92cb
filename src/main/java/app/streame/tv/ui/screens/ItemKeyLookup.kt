/*
 * Turns a per-item key function into a lookup by list index over items.
 */
package app.streame.tv.ui.screens

class ItemKeyLookup(internal val key: (Any?) -> Any?, internal val items: List<*>) : (Int) -> Any? {
    override fun invoke(it: Int): Any? {
        // An index outside items throws instead of returning null.
        return key(items[it])
    }
}
