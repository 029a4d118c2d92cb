/*
 * Click action that passes the bound item and its type to the callback, using "movie" when the
 * type is null.
 */
package app.streame.tv.ui.screens

import app.streame.tv.api.MetaPreview

internal class ItemClickAction(
    val onItemClick: (MetaPreview, String) -> Unit,
    val item: MetaPreview,
) : () -> Unit {
    override fun invoke() {
        onItemClick(item, item.type ?: "movie")
    }
}
