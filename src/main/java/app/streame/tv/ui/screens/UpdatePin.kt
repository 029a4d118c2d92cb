/*
 * Checks the new PIN, posts it as JSON to the target user's pin path, and reports the result
 * through the shared states.
 */
package app.streame.tv.ui.screens

import androidx.compose.runtime.MutableState

import app.streame.tv.api.StreameApi

internal suspend fun updatePin(
    api: StreameApi,
    target: String,
    errMsg: MutableState<String?>,
    pinNew: MutableState<String>,
    infoMsg: MutableState<String?>,
    pinDialogFor: MutableState<String?>,
) {
    errMsg.value = null
    // PINs shorter than 4 characters set an error and send no request.
    if (pinNew.value.length < 4) { errMsg.value = "PIN must be 4+ chars."; return }
    // Backslashes are escaped before quotes, so a"b is sent as {"pin":"a\"b"}.
    val body = "{\"pin\":\"${pinNew.value.replace("\\", "\\\\").replace("\"", "\\\"")}\"}"
    val r = api.postRoot(listOf("api", "users", target, "pin"), body)
    when (r) {
        is StreameApi.Result.Ok -> {
            infoMsg.value = "PIN updated for $target."
            // On success, the dialog closes and the entry is cleared.
            pinDialogFor.value = null; pinNew.value = ""
        }
        is StreameApi.Result.Err -> errMsg.value = "Update failed: ${r.message}"
    }
}
