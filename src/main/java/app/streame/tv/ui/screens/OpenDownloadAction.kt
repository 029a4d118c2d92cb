/*
 * Binds a download entry to its click callback as a no-argument action.
 */
package app.streame.tv.ui.screens

import app.streame.tv.api.Downloads

internal class OpenDownloadAction(
    private val onClick: (Downloads.Entry) -> Unit,
    private val entry: Downloads.Entry,
) : () -> Unit {
    override operator fun invoke() {
        onClick(entry)
    }
}
