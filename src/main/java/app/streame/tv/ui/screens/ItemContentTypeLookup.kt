/*
 * Adapts a per-item content-type function into a lookup by list index over a fixed list.
 */
package app.streame.tv.ui.screens

class ItemContentTypeLookup(internal val contentType: (Any?) -> Any?, internal val items: List<*>) : (Int) -> Any? {
    override fun invoke(it: Int): Any? {
        return contentType(items[it])
    }
}
