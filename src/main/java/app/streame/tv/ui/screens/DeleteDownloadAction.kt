/*
 * Binds a download entry to a delete callback, so it can be passed as a no-argument action.
 */
package app.streame.tv.ui.screens

import app.streame.tv.api.Downloads

internal class DeleteDownloadAction(
    private val onDelete: (Downloads.Entry) -> Unit,
    private val entry: Downloads.Entry,
) : () -> Unit {
    override operator fun invoke() {
        onDelete(entry)
    }
}
