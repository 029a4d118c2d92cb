package app.streame.tv.ui.screens

/**
 * Default content type for the episode row items: always null.
 */
internal class EpisodeItemsDefaultContentType() : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all episode cards share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
