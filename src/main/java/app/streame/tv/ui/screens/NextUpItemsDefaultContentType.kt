package app.streame.tv.ui.screens

/**
 * Default content type for the similar titles row items: always null.
 */
internal class NextUpItemsDefaultContentType() : (Any?) -> Nothing? {
    /**
     * Returns null for every entry, so all similar-title cards share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
