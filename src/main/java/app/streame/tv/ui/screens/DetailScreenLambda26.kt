package app.streame.tv.ui.screens

import androidx.compose.runtime.MutableState
import app.streame.tv.api.StreameApi
import kotlinx.coroutines.CoroutineScope

/* compiled from: DetailScreen.kt */
class DetailScreenLambda26(val scope: CoroutineScope, val items: MutableState<*>, val api: StreameApi, val page: MutableState<*>, val hasMore: MutableState<*>, val isLoading: MutableState<*>, val query: String, val type: String, val selected: MutableState<*>, val error: MutableState<*>) : () -> Any? {
    /**
     * Holds the paging state cells and query so the next page loads only when invoked; page,
     * hasMore and isLoading are left to the callee.
     */
    override fun invoke(): Any? {
        return loadNextPage(scope, items, api, page, hasMore, isLoading, query, type, selected, error)
    }
}
