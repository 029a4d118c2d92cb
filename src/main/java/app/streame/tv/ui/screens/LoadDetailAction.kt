/*
 * Packs the arguments of a detail request into a callable with no arguments, so the request can
 * start later from a UI event.
 */
package app.streame.tv.ui.screens

import androidx.compose.runtime.MutableState
import app.streame.tv.api.StreameApi
import kotlinx.coroutines.CoroutineScope

class LoadDetailAction(val scope: CoroutineScope, val loading: MutableState<*>, val result: MutableState<*>, val error: MutableState<*>, val api: StreameApi, val imdbId: String, val type: String, val onDone: () -> Unit) : () -> Any? {
    override fun invoke(): Any? {
        // Forwards every captured value unchanged to runDetailRequest and returns whatever it
        // returns.
        return runDetailRequest(scope, loading, result, error, api, imdbId, type, onDone)
    }
}
