/*
 * Binds a catalog item to its click callback, giving the poster card a no-argument onClick.
 */
package app.streame.tv.ui.screens

import app.streame.tv.api.MetaPreview

internal class OpenItemAction(
    private val onItemClick: (MetaPreview) -> Unit,
    private val item: MetaPreview,
) : () -> Unit {
    override operator fun invoke() {
        onItemClick(item)
    }
}
