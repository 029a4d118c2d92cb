/*
 * Ignores its argument and returns null for every item.
 */
package app.streame.tv.ui.screens

object DownloadsNoContentType : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
