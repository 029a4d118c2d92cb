package app.streame.tv.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.streame.tv.api.StreameApi
import app.streame.tv.api.UserSummary

import kotlinx.coroutines.CoroutineScope

/** User rows. */
internal class UserRowItem(
    private val items: List<UserSummary>,
    private val scope: CoroutineScope,
    private val api: StreameApi,
    private val pinDialogFor: MutableState<String?>,
    private val pinNew: MutableState<String>,
    private val errMsg: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
    private val loadingUsers: MutableState<Boolean>,
    private val users: MutableState<List<UserSummary>>,
    private val isAdminView: MutableState<Boolean>,
) {

    @Composable
    fun LazyItemScope.Content(index: Int) {
        val user = items[index]
        // Each action is remembered against the row's user, so a new lambda is built only when the
        // user or the listed inputs change, not on every recomposition.
        val onEditPin = remember(user) { editPinAction(user, pinDialogFor, pinNew) }
        // The state holders are not remember keys, so a remembered action keeps the state objects
        // it was built with until scope, api or the user changes.
        val onToggleKidsMode = remember(scope, api, user) { toggleKidsModeAction(scope, api, user, errMsg, infoMsg, loadingUsers, users, isAdminView) }
        val onResetData = remember(scope, api, user) { resetUserDataAction(scope, api, user, errMsg, infoMsg) }
        // Deleting a user and toggling kids mode take the loading and users states, which the other
        // actions do not receive.
        val onDeleteUser = remember(scope, user, api) { deleteUserAction(scope, user, api, errMsg, infoMsg, loadingUsers, users, isAdminView) }
        UserRow(user, onEditPin = onEditPin, onToggleKidsMode = onToggleKidsMode, onResetData = onResetData, onDeleteUser = onDeleteUser)
        Spacer(Modifier.height(8.dp))
    }
}
