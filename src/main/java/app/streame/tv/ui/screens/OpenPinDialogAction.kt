/*
 * Marks which user's PIN dialog is open by storing the username, and empties the new-PIN field so
 * no earlier entry carries over.
 */
package app.streame.tv.ui.screens

import androidx.compose.runtime.MutableState

import app.streame.tv.api.UserSummary

internal class OpenPinDialogAction(
    private val user: UserSummary,
    private val pinDialogFor: MutableState<String?>,
    private val pinNew: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        pinDialogFor.value = user.username
        pinNew.value = ""
    }
}
