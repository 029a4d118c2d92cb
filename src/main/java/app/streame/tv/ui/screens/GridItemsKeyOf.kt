/*
 * Maps a grid index to the key of the item there.
 */
package app.streame.tv.ui.screens

class GridItemsKeyOf(
    val key: (Any?) -> Any?,
    val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
