package app.streame.tv.ui.screens

import app.streame.tv.api.MetaPreview

class CatalogRowKeyLambda(
    private val key: (Int, MetaPreview) -> Any,
    private val items: List<MetaPreview>,
) : (Int) -> Any {
    /**
     * i must be a valid index into items, or the lookup throws before key runs.
     */
    override operator fun invoke(i: Int) = key(i, items[i])
}
