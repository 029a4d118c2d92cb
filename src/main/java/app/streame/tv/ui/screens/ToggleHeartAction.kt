/*
 * Binds a catalog item to the heart toggle, which the poster card receives as onToggleTracked.
 */
package app.streame.tv.ui.screens

import app.streame.tv.api.MetaPreview

internal class ToggleHeartAction(
    private val onToggleHeart: (MetaPreview) -> Unit,
    private val item: MetaPreview,
) : () -> Unit {
    override operator fun invoke() {
        onToggleHeart(item)
    }
}
