/*
 * Asks the server for the TVs currently able to receive a cast and turns the answer into Compose
 * state: an error message, a direct cast to the only TV, or a list shown in the device picker.
 */
package app.streame.tv.ui.screens

import androidx.compose.runtime.MutableState

import app.streame.tv.api.MetaDetail
import app.streame.tv.api.StreameApi

import kotlinx.coroutines.CoroutineScope

internal suspend fun loadCastDevices(
    api: StreameApi, castBusy: MutableState<Boolean>, castMessageIsError: MutableState<Boolean>,
    castMessage: MutableState<String?>, scope: CoroutineScope, item: MutableState<MetaDetail?>,
    imdbId: String, type: String, pickerDevices: MutableState<List<TvDevice>>,
    pickerOpen: MutableState<Boolean>,
) {
    val raw = api.rawJson(listOf("api", "remote", "devices"))
    // A failed request yields an empty list, so a request error ends in the same message as
    // finding no TV.
    val devices = if (raw is StreameApi.Result.Ok) parseTvDevices(raw.value) else emptyList()
    castBusy.value = false
    // No device: show an error; one device: cast directly; several: let the user pick.
    if (devices.isEmpty()) {
        castMessageIsError.value = true
        castMessage.value = "No active Streame TVs found"
    } else if (devices.size == 1) {
        val device = devices.first()
        sendCast(scope, item, castBusy, imdbId, type, api, castMessageIsError, castMessage, device.deviceId, device.name)
    } else {
        pickerDevices.value = devices
        pickerOpen.value = true
    }
}
