/*
 * Copies each focus change into a boolean state. The flag is true only while the target itself
 * holds focus, not when only one of its children does.
 */
package app.streame.tv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class DownloadFocusAction(
    private val focused: MutableState<Boolean>,
) : (FocusState) -> Unit {
    override operator fun invoke(focusState: FocusState) {
        focused.value = focusState.isFocused
    }
}
