/*
 * Binds one item to a click handler as a no-argument callback.
 */
package app.streame.tv.ui.screens

import app.streame.tv.api.StateRowItem

internal class StateRowClick(
    private val onClick: (StateRowItem) -> Unit,
    private val item: StateRowItem,
) : () -> Unit {
    override fun invoke() = onClick(item)
}
