package app.streame.tv.ui.screens

/* compiled from: DetailScreen.kt */
// Yields null for every item.
class NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }

    /**
     * Shared stateless instance, so no new object is created per use.
     */
    companion object {
        @JvmField
        val INSTANCE = NullItemKey()
    }
}
