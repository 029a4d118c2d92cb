package app.streame.tv.ui.screens

import app.streame.tv.api.NextUpEntry

/**
 * Key factory for the similar titles row: maps an index to the key of its
 * item.
 */
internal class NextUpItemsKey(
    private val key: (NextUpEntry) -> Any,
    private val items: List<NextUpEntry>,
) : (Int) -> Any {
    /**
     * Maps an index to the key of the entry at that position; the index must lie within items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
