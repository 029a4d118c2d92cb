/*
 * Binds one item to a dismiss handler as a no-argument callback, forwarding that item.
 */
package app.streame.tv.ui.screens

import app.streame.tv.api.StateRowItem

internal class ProgressRowDismiss(
    private val onDismiss: (StateRowItem) -> Unit,
    private val item: StateRowItem,
) : () -> Unit {
    override fun invoke() = onDismiss(item)
}
