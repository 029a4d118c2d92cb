/*
 * Provides one shared content-type function that gives all items the same null type.
 */
package app.streame.tv.ui.screens

// Yields null for every item.
class NullItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }

    companion object {
        /**
         * Exposes INSTANCE to Java callers as a plain static field.
         */
        @JvmField
        val INSTANCE = NullItemContentType()
    }
}
