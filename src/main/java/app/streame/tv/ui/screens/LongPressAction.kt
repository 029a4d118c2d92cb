/*
 * Binds a catalog item to a long-press callback as a no-argument action for its poster.
 */
package app.streame.tv.ui.screens

import app.streame.tv.api.MetaPreview

internal class LongPressAction(
    private val onLongPress: (MetaPreview) -> Unit,
    private val item: MetaPreview,
) : () -> Unit {
    override operator fun invoke() {
        onLongPress(item)
    }
}
