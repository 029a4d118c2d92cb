/*
 * Sends a delete request for a user's state path when invoked as a callback and reports the result
 * through the shared message states; unlike the delete action, it does not reload the user list.
 */
package app.streame.tv.ui.screens

import androidx.compose.runtime.MutableState

import app.streame.tv.api.StreameApi
import app.streame.tv.api.UserSummary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ResetUserAction(
    private val scope: CoroutineScope,
    private val api: StreameApi,
    private val user: UserSummary,
    private val errMsg: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
                                    // The old error is cleared before the request so it cannot sit
                                    // beside the new outcome.
                                    errMsg.value = null
                                    // Segments api, users, username and state are passed to
                                    // deleteRoot; for a user named guest, Ok sets "guest's data
                                    // cleared."
                                    val r = api.deleteRoot(
                                        listOf(
                                            "api",
                                            "users",
                                            user.username,
                                            "state",
                                        ),
                                    )
                                    when (r) {
                                        is StreameApi.Result.Ok ->
                                            infoMsg.value = "${user.username}'s data cleared."
                                        is StreameApi.Result.Err ->
                                            errMsg.value = "Reset failed: ${r.message}"
                                    }
                                }
    }
}
