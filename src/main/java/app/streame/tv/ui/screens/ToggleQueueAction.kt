/*
 * Binds a catalog item to the queue toggle callback as a no-argument action for its poster.
 */
package app.streame.tv.ui.screens

import app.streame.tv.api.MetaPreview

internal class ToggleQueueAction(
    private val onToggleQueue: (MetaPreview) -> Unit,
    private val item: MetaPreview,
) : () -> Unit {
    override operator fun invoke() {
        onToggleQueue(item)
    }
}
