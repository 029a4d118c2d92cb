/*
 * Asks the API to queue a download for an offer's title, season and episode, then reports the
 * outcome through toastState.
 */
package app.streame.tv

import app.streame.tv.api.QueueDownloadResponse
import app.streame.tv.api.StreameApi

internal suspend fun MainActivity.queueOfferDownload(offer: QueueOffer) {
    val r: StreameApi.Result<QueueDownloadResponse> = api.queueDownload(offer.imdbId, offer.season, offer.episode)
    when (r) {
        is StreameApi.Result.Ok -> {
            // A "submitted" status gives a shorter wait hint than any other status, and the picked
            // title is added only when it is non-null, as " — Name".
            toastState.value = if (r.value.status == "submitted") {
                "Download started" + (if (r.value.pickedTitle != null) " — " + r.value.pickedTitle else "") + " — try Play again in 5–15 min"
            } else {
                "Queued for download" + (if (r.value.pickedTitle != null) " — " + r.value.pickedTitle else "") + " — try Play again in 10–30 min"
            }
            return Unit
        }
        is StreameApi.Result.Err -> {
            // An error toast shows the message carried by the Result.
            toastState.value = "Couldn't queue: " + r.message
        }
    }
    return Unit
}
