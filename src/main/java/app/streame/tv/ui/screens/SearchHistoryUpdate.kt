/*
 * Stores the query, then reloads the full history from TokenStore into the state, so the screen
 * shows exactly what storage returns.
 */
package app.streame.tv.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import app.streame.tv.api.TokenStore

internal suspend fun updateSearchHistory(
    context: Context,
    query: String,
    history: MutableState<List<String>>,
) {
    TokenStore.addSearchHistory(context, query)
    history.value = TokenStore.getSearchHistory(context)
}
