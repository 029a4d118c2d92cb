/*
 * Clears the persisted search history through TokenStore, then empties the observed list so the
 * screen shows no entries.
 */
package app.streame.tv.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import app.streame.tv.api.TokenStore

internal suspend fun clearSearchHistory(
    context: Context,
    history: MutableState<List<String>>,
) {
    TokenStore.clearSearchHistory(context)
    history.value = emptyList()
}
