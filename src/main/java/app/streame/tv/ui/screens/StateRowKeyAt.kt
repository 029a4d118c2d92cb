package app.streame.tv.ui.screens

import app.streame.tv.api.StateRowItem

// Looks up the key of the item at a list index.
class StateRowKeyAt(
    private val key: (StateRowItem) -> Any,
    private val items: List<StateRowItem>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when the index falls outside the captured list, including
     * when the list is empty.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
