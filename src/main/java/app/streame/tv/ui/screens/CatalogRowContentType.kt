package app.streame.tv.ui.screens

import app.streame.tv.api.MetaPreview

class CatalogRowContentType(
    private val items: List<MetaPreview>,
) : (Int) -> Any? {
    // The item is only looked up; rows have no content type.
    override operator fun invoke(i: Int): Any? {
        // An index outside items throws here, even though the result is always null.
        items[i]
        return null
    }
}
