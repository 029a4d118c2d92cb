/*
 * Maps a list index to the content type of the entry at that index.
 */
package app.streame.tv.ui.screens

import app.streame.tv.api.Downloads

class DownloadsContentType(
    private val contentType: (Downloads.Entry) -> Any?,
    private val items: List<Downloads.Entry>,
) : (Int) -> Any? {
    override operator fun invoke(i: Int) = contentType(items[i])
}
