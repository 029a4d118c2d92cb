/*
 * Moves focus to the player and shows the overlay, with the interaction time reset to this moment.
 */
package app.streame.tv

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal fun requestPlayerFocus(
  focusRequester: FocusRequester,
  overlayVisible: MutableState<Boolean>,
  lastInteraction: MutableLongState,
) {
  focusRequester.requestFocus()
  overlayVisible.value = true
  lastInteraction.value = System.currentTimeMillis()
}
