package app.streame.tv.ui.screens

// Default content type for list items: none.
object StateRowNullContentType : (Any) -> Nothing? {
    /**
     * Ignores its argument and always returns null, whatever the item.
     */
    override fun invoke(item: Any): Nothing? = null
}
