/*
 * Maps a list index to the key of the entry there. An invalid index throws.
 */
package app.streame.tv.ui.screens

import app.streame.tv.api.Downloads

class DownloadsItemKey(
    private val key: (Downloads.Entry) -> Any,
    private val items: List<Downloads.Entry>,
) : (Int) -> Any {
    override operator fun invoke(i: Int) = key(items[i])
}
