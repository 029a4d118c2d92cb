/*
 * Immutable state for one browse row: the row, its loaded items, a loading flag and an optional
 * error; pagesFetched defaults to one, and exhausted defaults to false.
 */
package app.streame.tv.ui.screens

import app.streame.tv.api.CatalogRow
import app.streame.tv.api.MetaPreview

internal data class BrowseRowState(
    val row: CatalogRow,
    val items: List<MetaPreview>,
    val loading: Boolean,
    val error: String? = null,
    val pagesFetched: Int = 1,
    val exhausted: Boolean = false,
)
