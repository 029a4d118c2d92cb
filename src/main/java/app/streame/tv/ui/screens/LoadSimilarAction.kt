package app.streame.tv.ui.screens

import androidx.compose.runtime.MutableState
import app.streame.tv.api.StreameApi
import kotlinx.coroutines.CoroutineScope

/**
 * Arguments are forwarded in constructor order. Swapping two MutableState<*> parameters would
 * still compile, so keep the order aligned.
 */
class LoadSimilarAction(val scope: CoroutineScope, val items: MutableState<*>, val api: StreameApi, val page: MutableState<*>, val hasMore: MutableState<*>, val isLoading: MutableState<*>, val imdbId: String, val type: String, val selected: MutableState<*>, val error: MutableState<*>) : () -> Any? {
    /**
     * Holds the paging state cells and imdbId so the next page loads only when invoked; page,
     * hasMore and isLoading are left to the callee.
     */
    override fun invoke(): Any? {
        return loadNextPage(scope, items, api, page, hasMore, isLoading, imdbId, type, selected, error)
    }
}
