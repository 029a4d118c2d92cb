package app.streame.tv.ui.screens

import app.streame.tv.api.StateRowItem

// Looks up the content type of the item at a list index.
class StateRowContentTypeAt(
    private val contentType: (StateRowItem) -> Any?,
    private val items: List<StateRowItem>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException for an index outside the captured list; the mapped type may
     * be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
