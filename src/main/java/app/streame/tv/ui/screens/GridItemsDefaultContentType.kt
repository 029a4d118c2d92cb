package app.streame.tv.ui.screens

/**
 * Typed Any? rather than Nothing?, but it still yields null for every item.
 */
object GridItemsDefaultContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, so all grid cells share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
