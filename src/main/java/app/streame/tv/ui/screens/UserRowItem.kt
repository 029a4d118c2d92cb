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
    private val pinDialogForDelegate: MutableState<String?>,
    private val pinNewDelegate: MutableState<String>,
    private val errMsgDelegate: MutableState<String?>,
    private val infoMsgDelegate: MutableState<String?>,
    private val loadingUsersDelegate: MutableState<Boolean>,
    private val usersDelegate: MutableState<List<UserSummary>>,
    private val isAdminViewDelegate: MutableState<Boolean>,
) {

    @Composable
    fun LazyItemScope.Content(index: Int) {
        val u = items[index]
        // Each action is remembered against the row's user, so a new lambda is built only when the
        // user or the listed inputs change, not on every recomposition.
        val onEditPin = remember(u) { editPinAction(u, pinDialogForDelegate, pinNewDelegate) }
        // The delegates are not remember keys, so a remembered action keeps the delegate objects
        // it was built with until scope, api or the user changes.
        val onToggleAdmin = remember(scope, api, u) { toggleAdminAction(scope, api, u, errMsgDelegate, infoMsgDelegate, loadingUsersDelegate, usersDelegate, isAdminViewDelegate) }
        val onResetPin = remember(scope, api, u) { resetPinAction(scope, api, u, errMsgDelegate, infoMsgDelegate) }
        // Deleting a user and toggling admin take the loading and users delegates, which the other
        // actions do not receive.
        val onDeleteUser = remember(scope, u, api) { deleteUserAction(scope, u, api, errMsgDelegate, infoMsgDelegate, loadingUsersDelegate, usersDelegate, isAdminViewDelegate) }
        UserRow(u, onEditPin = onEditPin, onToggleAdmin = onToggleAdmin, onResetPin = onResetPin, onDeleteUser = onDeleteUser)
        Spacer(Modifier.height(8.dp))
    }
}
