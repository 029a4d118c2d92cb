package app.streame.tv.ui.screens

import app.streame.tv.api.MetaPreview

class CatalogRowKeyAt(
    private val key: (Int, MetaPreview) -> Any,
    private val items: List<MetaPreview>,
) : (Int) -> Any {
    /**
     * index must be a valid index into items, or the lookup throws before key runs.
     */
    override operator fun invoke(index: Int) = key(index, items[index])
}
