/*
 * Binds one item to a long-press handler as a no-argument callback, forwarding that item.
 */
package app.streame.tv.ui.screens

import app.streame.tv.api.StateRowItem

internal class StateRowLongPress(
    private val onLongPress: (StateRowItem) -> Unit,
    private val item: StateRowItem,
) : () -> Unit {
    override fun invoke() = onLongPress(item)
}
