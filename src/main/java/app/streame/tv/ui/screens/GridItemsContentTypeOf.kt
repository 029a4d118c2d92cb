/*
 * Maps a grid index to the content type of the item there.
 */
package app.streame.tv.ui.screens

class GridItemsContentTypeOf(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
