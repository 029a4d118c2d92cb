/*
 * Fixed, ordered row definitions: thirteen movie rows, eight series rows and their concatenation,
 * each built from an id, a content type and a display title.
 */
package app.streame.tv.api

object Catalogs {
    /**
     * listOf keeps this order, so anything iterating the list gets rows in this sequence.
     */
    val MOVIES: List<CatalogRow> = listOf(
        CatalogRow("streame-discover-justout", "movie", "Just Out"),
        CatalogRow("streame-discover-justavailable", "movie", "Just Available"),
        CatalogRow("streame-discover-trending", "movie", "Trending Now"),
        CatalogRow("streame-discover-toprated", "movie", "Top Rated"),
        CatalogRow("streame-discover-alltime", "movie", "All-Time Greats"),
        CatalogRow("streame-ready", "movie", "Ready Now"),
        CatalogRow("streame-discover-action", "movie", "Action"),
        CatalogRow("streame-discover-comedy", "movie", "Comedy"),
        CatalogRow("streame-discover-drama", "movie", "Drama"),
        CatalogRow("streame-discover-thriller", "movie", "Thriller"),
        CatalogRow("streame-discover-scifi", "movie", "Sci-Fi & Fantasy"),
        CatalogRow("streame-discover-horror", "movie", "Horror"),
        CatalogRow("streame-discover-family", "movie", "Family"),
    )

    /**
     * Every row here passes the type series, and most titles name Series to tell them apart from
     * same-genre movie rows.
     */
    val SERIES: List<CatalogRow> = listOf(
        CatalogRow("streame-series-justout", "series", "Just Out — Series"),
        CatalogRow("streame-series-trending", "series", "Trending Series"),
        CatalogRow("streame-series-toprated", "series", "Top Rated Series"),
        CatalogRow("streame-myshows", "series", "My Shows"),
        CatalogRow("streame-series-action", "series", "Action Series"),
        CatalogRow("streame-series-comedy", "series", "Comedy Series"),
        CatalogRow("streame-series-drama", "series", "Drama Series"),
        CatalogRow("streame-series-scifi", "series", "Sci-Fi & Fantasy Series"),
    )

    /**
     * Movies come first, then series; this must stay below both lists, since object properties
     * initialize in declaration order.
     */
    val ALL: List<CatalogRow> = MOVIES + SERIES
}
