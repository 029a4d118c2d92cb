/*
 * Deletes one user profile on the server when invoked as a no-argument callback, reports the
 * result through the shared message states and, after a success, reloads the user list.
 */
package app.streame.tv.ui.screens

import androidx.compose.runtime.MutableState

import app.streame.tv.api.StreameApi
import app.streame.tv.api.UserSummary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteUserAction(
    private val scope: CoroutineScope,
    private val api: StreameApi,
    private val user: UserSummary,
    private val errMsg: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
    private val loadingUsers: MutableState<Boolean>,
    private val users: MutableState<List<UserSummary>>,
    private val isAdminView: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // invoke returns at once; the request and every state write run later in a coroutine on
        // the given scope.
        scope.launch {
                                    errMsg.value = null
                                    val r = api.deleteRoot(
                                        listOf("api", "users", user.username),
                                    )
                                    // Ok sets a confirmation such as "guest removed." and reloads;
                                    // Err only sets errMsg, leaving the list as it was.
                                    when (r) {
                                        is StreameApi.Result.Ok -> {
                                            infoMsg.value = "${user.username} removed."
                                            reloadUsers(scope, loadingUsers, errMsg, api, users, isAdminView)
                                        }
                                        is StreameApi.Result.Err ->
                                            errMsg.value = "Delete failed: ${r.message}"
                                    }
                                }
    }
}
