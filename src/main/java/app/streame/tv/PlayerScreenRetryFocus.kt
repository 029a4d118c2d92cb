/*
 * Requests focus via retryFr and swallows any Throwable it throws.
 */
package app.streame.tv

import androidx.compose.ui.focus.FocusRequester

internal fun retryFocus(retryFr: FocusRequester) {
  try {
    retryFr.requestFocus()
  } catch (e: Throwable) {
  }
}
