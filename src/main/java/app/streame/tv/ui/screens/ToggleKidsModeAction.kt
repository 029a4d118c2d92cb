/*
 * Flips one user's kids mode on the server when invoked as a callback, then reports the new
 * setting and reloads the user list on success. The new value is the negation of the kidsMode held
 * in the UserSummary given to the constructor, not a fresh read.
 */
package app.streame.tv.ui.screens

import androidx.compose.runtime.MutableState

import app.streame.tv.api.StreameApi
import app.streame.tv.api.UserSummary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ToggleKidsModeAction(
    private val scope: CoroutineScope,
    private val user: UserSummary,
    private val api: StreameApi,
    private val errMsg: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
    private val loadingUsers: MutableState<Boolean>,
    private val users: MutableState<List<UserSummary>>,
    private val isAdminView: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
                                    errMsg.value = null
                                    // When user.kidsMode is false the body is {"kidsMode":true},
                                    // and the message below reads " → kids mode on." after the
                                    // username.
                                    val r = api.postRoot(
                                        listOf("api", "users", user.username, "kidsmode"),
                                        """{"kidsMode":${!user.kidsMode}}""",
                                    )
                                    // On failure only errMsg changes; no reload runs, so the list
                                    // still shows the old setting.
                                    when (r) {
                                        is StreameApi.Result.Ok -> {
                                            infoMsg.value =
                                                "${user.username}" + if (!user.kidsMode) " → kids mode on." else " → kids mode off."
                                            reloadUsers(scope, loadingUsers, errMsg, api, users, isAdminView)
                                        }
                                        is StreameApi.Result.Err ->
                                            errMsg.value = "Couldn't update: ${r.message}"
                                    }
                                }
    }
}
