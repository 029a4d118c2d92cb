/*
 * Binds one item to a heart-toggle handler as a no-argument callback, forwarding that item.
 */
package app.streame.tv.ui.screens

import app.streame.tv.api.StateRowItem

internal class StateRowToggleHeart(
    private val onToggleHeart: (StateRowItem) -> Unit,
    private val item: StateRowItem,
) : () -> Unit {
    override fun invoke() = onToggleHeart(item)
}
