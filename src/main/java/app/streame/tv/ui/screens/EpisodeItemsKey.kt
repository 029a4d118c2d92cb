package app.streame.tv.ui.screens

import app.streame.tv.api.EpisodeMeta

/**
 * Key factory for the episode row: maps an index to the key of its item.
 */
internal class EpisodeItemsKey(
    private val key: (EpisodeMeta) -> Any,
    private val items: List<EpisodeMeta>,
) : (Int) -> Any {
    /**
     * Looks up the item at index and delegates to key; the index must be valid for items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
