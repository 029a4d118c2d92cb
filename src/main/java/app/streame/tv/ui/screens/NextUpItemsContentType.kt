package app.streame.tv.ui.screens

import app.streame.tv.api.NextUpEntry

/**
 * Content-type factory for the similar titles row: maps an index to the
 * content type of its item.
 */
internal class NextUpItemsContentType(
    private val contentType: (NextUpEntry) -> Any?,
    private val items: List<NextUpEntry>,
) : (Int) -> Any? {
    /**
     * Maps an index to the content type of the entry at that position; an out-of-range index
     * throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
