/*
 * Reads and writes boolean preferences through the context's DataStore, where each key below names
 * one stored flag. Callers write with set, read the value once with get, or observe changes with
 * flow.
 */
package app.streame.tv.api

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Boolean settings persisted to DataStore; default values are supplied
 * by the caller.
 */
object SettingsStore {
    /**
     * The string names are what is persisted, so renaming one orphans values already saved.
     */
    val K_SAFE_SEARCH = booleanPreferencesKey("safeSearch")
    val K_SHUFFLE_DAILY = booleanPreferencesKey("shuffleDaily")
    val K_HIDE_WATCHED = booleanPreferencesKey("hideWatchedInRows")
    val K_FAMILY_MODE = booleanPreferencesKey("familyMode")
    val K_AUTOPLAY_NEXT = booleanPreferencesKey("autoplayNext")
    val K_AUTO_SKIP_INTRO = booleanPreferencesKey("autoSkipIntro")
    val K_AUTO_SKIP_CREDITS = booleanPreferencesKey("autoSkipCredits")
    val K_HOVER_TRAILERS = booleanPreferencesKey("hoverTrailers")

    suspend fun set(ctx: Context, key: Preferences.Key<Boolean>, value: Boolean) {
        ctx.dataStore.edit { it[key] = value }
    }

    /**
     * Suspends only until the data stream's first emission, so it returns the currently stored
     * value or the given default.
     */
    suspend fun get(ctx: Context, key: Preferences.Key<Boolean>, default: Boolean): Boolean =
        ctx.dataStore.data.map { it[key] ?: default }.first()

    fun flow(ctx: Context, key: Preferences.Key<Boolean>, default: Boolean): Flow<Boolean> =
        ctx.dataStore.data.map { it[key] ?: default }
}
