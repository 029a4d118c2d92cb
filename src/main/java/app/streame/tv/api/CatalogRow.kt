package app.streame.tv.api

/** A home row: the catalog [id] of [type] shown under [title]. */
data class CatalogRow(val id: String, val type: String, val title: String)
