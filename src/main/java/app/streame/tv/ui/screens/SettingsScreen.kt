/*
 * Builds the settings list and the admin management of profiles and devices from state cells
 * created in SettingsScreen. These cells are passed by reference to item classes and actions,
 * which write back into them. reloadUsers runs once on open; a successful answer sets isAdminView,
 * which restarts the effect that loads api/devices and adds the admin items to the LazyColumn.
 * Profile actions report failures through errMsg and success through infoMsg, both drawn above the
 * profiles. The top-level functions at the end wrap each row action in its action class as a plain
 * () -> Unit.
 */
package app.streame.tv.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.streame.tv.api.StreameApi
import app.streame.tv.api.UserSummary
import app.streame.tv.ui.theme.StreameColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive

/**
 * ignoreUnknownKeys lets the UserSummary and ConnectedDevice lists decode when the server sends
 * fields those classes do not declare. Both reloadUsers and the device load use it.
 */
private val settingsJson = Json { ignoreUnknownKeys = true }

/**
 * Settings (Route.Settings): the playback and content toggles; for an admin the profiles
 * (create, PIN, kids mode, reset, delete) and the connected devices; About. Back pops.
 */
@Composable
fun SettingsScreen(api: StreameApi, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val users = remember { mutableStateOf(emptyList<UserSummary>()) }
    val isAdminView = remember { mutableStateOf(false) }
    val loadingUsers = remember { mutableStateOf(false) }
    val errMsg = remember { mutableStateOf<String?>(null) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    val creating = remember { mutableStateOf(false) }
    val newUser = remember { mutableStateOf("") }
    val newPin = remember { mutableStateOf("") }
    // Holds the username whose row shows the PIN dialog, or null. Because it is one value, at most
    // one dialog is open, and pinNew is the single buffer that dialog edits.
    val pinDialogFor = remember { mutableStateOf<String?>(null) }
    val pinNew = remember { mutableStateOf("") }
    val connectedDevices = remember { mutableStateOf(emptyList<ConnectedDevice>()) }

    BackHandler(onBack = onBack)
    // reloadUsers launches its own coroutine in scope instead of suspending, so this effect
    // returns at once while the request carries on.
    LaunchedEffect(Unit) { reloadUsers(scope, loadingUsers, errMsg, api, users, isAdminView) }
    // The device list is an admin view too; it loads once the profile list says this user is one.
    LaunchedEffect(isAdminView.value) {
        // Keyed on isAdminView.value, so the effect runs again when reloadUsers flips it to true;
        // while it is false no request is made.
        if (!isAdminView.value) return@LaunchedEffect
        when (val r = api.getRoot(listOf("api", "devices"))) {
            is StreameApi.Result.Ok -> connectedDevices.value = settingsJson.decodeFromString<List<ConnectedDevice>>(r.value)
            is StreameApi.Result.Err -> errMsg.value = "Couldn't load devices: ${r.message}"
        }
    }

    // One read per composition, so items(userList.size) and the index lookups below agree.
    val userList = users.value
    val userRows = UserRowItem(userList, scope, api, pinDialogFor, pinNew, errMsg, infoMsg, loadingUsers, users, isAdminView)
    val devices = connectedDevices.value
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(StreameColors.bg),
        contentPadding = PaddingValues(horizontal = 32.dp, vertical = 24.dp),
    ) {
        item {
            Text(
                "Settings", color = StreameColors.text, fontSize = 24.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 14.dp),
            )
        }
        // The playback toggles come before the admin check, so every user sees them.
        item(content = SettingsScreenSections.playbackSection)
        // Messages of the profile actions, shown above the profiles they concern.
        item {
            // Both messages can show at once, with the error above the info.
            errMsg.value?.let { MessageBox(it, StreameColors.errorBg, StreameColors.errorText) }
            infoMsg.value?.let { MessageBox(it, StreameColors.bgElev2, StreameColors.accent) }
        }
        // Admin items appear only after api/users has answered with a list.
        if (isAdminView.value) {
            item {
                SectionCard {
                    Text("Profiles  ·  admin", color = StreameColors.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    if (loadingUsers.value) Text("Loading profiles…", color = StreameColors.textDim, fontSize = 12.sp)
                }
                Spacer(Modifier.height(8.dp))
            }
            item { SettingsSectionItem(loadingUsers, errMsg, creating, newUser, newPin, scope, api, infoMsg, users, isAdminView)(this) }
            // The PIN dialog composes inside the same item, directly under its row. For example,
            // pinDialogFor "ann" puts it under ann's row only.
            items(userList.size) { index ->
                with(userRows) { Content(index) }
                val target = userList[index].username
                if (pinDialogFor.value == target) PinDialog(api, target, scope, errMsg, pinNew, infoMsg, pinDialogFor)
            }
            item { with(ConnectedDevicesItem(connectedDevices)) { Content() } }
            // SettingsScreenItemsNullContentType returns null for every device, so all device rows
            // share one content type.
            items(
                count = devices.size,
                contentType = SettingsScreenItemsContentType(SettingsScreenItemsNullContentType, devices),
            ) { SettingsScreenItemContent(devices)(this, it) }
        }
        // About follows the admin block and is shown to every user.
        item(content = SettingsScreenSections.aboutSection)
    }
}

/** The PIN dialog under a profile's row: a field that takes focus, Save (updatePin) and Cancel. */
@Composable
private fun PinDialog(
    api: StreameApi,
    target: String,
    scope: CoroutineScope,
    errMsg: MutableState<String?>,
    pinNew: MutableState<String>,
    infoMsg: MutableState<String?>,
    pinDialogFor: MutableState<String?>,
) {
    val focus = remember { FocusRequester() }
    // runCatching keeps a focus request that throws, when the requester is not yet attached, from
    // escaping the effect.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    // The trailing Unit makes this a () -> Unit, so the same lambda serves both onDone and the
    // Save pill. The launched Job is discarded.
    val save = { scope.launch { updatePin(api, target, errMsg, pinNew, infoMsg, pinDialogFor) }; Unit }
    SectionCard {
        Text("New PIN for $target", color = StreameColors.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            StreameTextField(
                value = pinNew.value,
                onValueChange = { pinNew.value = it },
                placeholder = "New PIN (4+ characters)",
                modifier = Modifier.weight(1f).focusRequester(focus),
                height = 40,
                onDone = save,
            )
            StreamePill("Save", save, primary = true)
            // Cancel only clears pinDialogFor; it leaves pinNew as it is.
            StreamePill("Cancel", { pinDialogFor.value = null })
        }
    }
    Spacer(Modifier.height(8.dp))
}

/**
 * The top padding sits outside the clip, which separates stacked messages. Errors use errorBg and
 * errorText; information uses bgElev2 and accent.
 */
@Composable
private fun MessageBox(text: String, bg: androidx.compose.ui.graphics.Color, fg: androidx.compose.ui.graphics.Color) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .padding(horizontal = 14.dp, vertical = 10.dp),
    ) {
        Text(text, color = fg, fontSize = 13.sp)
    }
}

/** [value] as a quoted, escaped JSON string literal: Ann "A" gives "Ann \"A\"". */
internal fun json(value: String): String = JsonPrimitive(value).toString()

/**
 * Lists the profiles (root api/users). The server answers it only for an admin, so a 401 or 403
 * turns the admin views off instead of showing an error.
 */
internal fun reloadUsers(
    scope: CoroutineScope,
    loadingUsers: MutableState<Boolean>,
    errMsg: MutableState<String?>,
    api: StreameApi,
    users: MutableState<List<UserSummary>>,
    isAdminView: MutableState<Boolean>,
) {
    // loadingUsers is true only while the request runs, which drives the "Loading profiles…" line.
    scope.launch {
        loadingUsers.value = true
        when (val r = api.getRoot(listOf("api", "users"))) {
            is StreameApi.Result.Ok -> {
                // isAdminView turns on only after the list has decoded.
                users.value = settingsJson.decodeFromString<List<UserSummary>>(r.value)
                isAdminView.value = true
            }
            is StreameApi.Result.Err ->
                if (r.code == 401 || r.code == 403) isAdminView.value = false
                else errMsg.value = "Couldn't load profiles: ${r.message}"
        }
        // Cleared after either branch, including the 401 and 403 case that hides the admin views.
        loadingUsers.value = false
    }
}

/** UserRowItem's actions, each built from its action class. */
internal fun editPinAction(
    user: UserSummary,
    pinDialogFor: MutableState<String?>,
    pinNew: MutableState<String>,
): () -> Unit = OpenPinDialogAction(user, pinDialogFor, pinNew)

/**
 * ToggleKidsModeAction takes user before api, so the arguments are reordered in this call.
 */
internal fun toggleKidsModeAction(
    scope: CoroutineScope,
    api: StreameApi,
    user: UserSummary,
    errMsg: MutableState<String?>,
    infoMsg: MutableState<String?>,
    loadingUsers: MutableState<Boolean>,
    users: MutableState<List<UserSummary>>,
    isAdminView: MutableState<Boolean>,
): () -> Unit = ToggleKidsModeAction(scope, user, api, errMsg, infoMsg, loadingUsers, users, isAdminView)

/**
 * Unlike the toggle and delete actions, this one receives no users, loadingUsers or isAdminView
 * cells.
 */
internal fun resetUserDataAction(
    scope: CoroutineScope,
    api: StreameApi,
    user: UserSummary,
    errMsg: MutableState<String?>,
    infoMsg: MutableState<String?>,
): () -> Unit = ResetUserAction(scope, api, user, errMsg, infoMsg)

/**
 * This function takes user before api, while DeleteUserAction takes api first; the call swaps
 * them.
 */
internal fun deleteUserAction(
    scope: CoroutineScope,
    user: UserSummary,
    api: StreameApi,
    errMsg: MutableState<String?>,
    infoMsg: MutableState<String?>,
    loadingUsers: MutableState<Boolean>,
    users: MutableState<List<UserSummary>>,
    isAdminView: MutableState<Boolean>,
): () -> Unit = DeleteUserAction(scope, api, user, errMsg, infoMsg, loadingUsers, users, isAdminView)
