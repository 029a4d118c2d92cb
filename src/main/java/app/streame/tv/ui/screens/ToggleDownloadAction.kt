/*
 * Captures everything needed to toggle the saved state of one item, so the toggle can run as a
 * callback with no arguments.
 */
package app.streame.tv.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import app.streame.tv.api.StreameApi
import kotlinx.coroutines.CoroutineScope

class ToggleDownloadAction(val scope: CoroutineScope, val api: StreameApi, val id: String, val context: Context, val type: String, val isSaved: MutableState<*>, val isBusy: MutableState<*>, val message: MutableState<*>) : () -> Any? {
    override fun invoke(): Any? {
        // Hands the captured values to toggleSaved in constructor order and returns its result.
        return toggleSaved(scope, api, id, context, type, isSaved, isBusy, message)
    }
}
