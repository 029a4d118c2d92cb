package app.streame.tv.ui.screens

import app.streame.tv.api.EpisodeMeta

/**
 * Content-type factory for the episode row: maps an index to the content
 * type of its item.
 */
internal class EpisodeItemsContentType(
    private val contentType: (EpisodeMeta) -> Any?,
    private val items: List<EpisodeMeta>,
) : (Int) -> Any? {
    /**
     * Looks up the item at index and delegates to contentType; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
