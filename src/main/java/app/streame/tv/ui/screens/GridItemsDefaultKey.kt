package app.streame.tv.ui.screens

object GridItemsDefaultKey : (Any?) -> Any? {
    /**
     * Returning null means no explicit key, so the grid falls back to position-based keys.
     */
    override fun invoke(item: Any?): Any? = null
}
