/*
 * Handles focus events: each change passes the held state and the new isFocused flag to
 * setStateRowFocused.
 */
package app.streame.tv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class StateRowFocusChanged(
    private val focused: MutableState<Boolean>,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) = setStateRowFocused(focused, focusState.isFocused)
}
