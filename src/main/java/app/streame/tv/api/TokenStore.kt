/*
 * Persists per-install values in the context's preferences DataStore: an add-on token and
 * username, a device id, a pending update path with its version code, and a recent-search list.
 * Every value is stored as a string, so the version code is stringified and the search history is
 * newline-joined. One-off reads take the first emission of the data flow, while token and username
 * also expose live flows. Each multi-key write goes through a single edit call.
 */
package app.streame.tv.api

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

object TokenStore {
    private val K_TOKEN = stringPreferencesKey("addon_token")
    private val K_USERNAME = stringPreferencesKey("username")
    private val K_SEARCH_HISTORY = stringPreferencesKey("search_history")
    private val K_DEVICE_ID = stringPreferencesKey("device_id")
    private val K_PENDING_UPDATE_PATH = stringPreferencesKey("pending_update_path")
    private val K_PENDING_UPDATE_CODE = stringPreferencesKey("pending_update_code")

    /** Stable per-install id. */
    suspend fun deviceIdNow(ctx: Context): String {
        // Return the existing id if present; mint + persist one only on first run.
        val existing = ctx.dataStore.data.map { it[K_DEVICE_ID] }.first()
        // A stored blank value counts as absent, so a new id replaces it.
        if (!existing.isNullOrBlank()) return existing

        // First run — mint and persist a stable UUID
        val fresh = java.util.UUID.randomUUID().toString()
        ctx.dataStore.edit { it[K_DEVICE_ID] = fresh }
        return fresh
    }

    suspend fun setPendingUpdate(ctx: Context, path: String, versionCode: Int) {
        ctx.dataStore.edit {
            it[K_PENDING_UPDATE_PATH] = path
            it[K_PENDING_UPDATE_CODE] = versionCode.toString()
        }
    }

    suspend fun pendingUpdate(ctx: Context): Pair<String, Int>? {
        val prefs = ctx.dataStore.data.first()
        val path = prefs[K_PENDING_UPDATE_PATH] ?: return null
        // Returns null if either key is missing or the stored code is not an integer, such as
        // "12a".
        val code = prefs[K_PENDING_UPDATE_CODE]?.toIntOrNull() ?: return null
        return path to code
    }

    suspend fun clearPendingUpdate(ctx: Context) {
        ctx.dataStore.edit {
            it.remove(K_PENDING_UPDATE_PATH)
            it.remove(K_PENDING_UPDATE_CODE)
        }
    }

    suspend fun getSearchHistory(ctx: Context): List<String> {
        val raw = ctx.dataStore.data.map { it[K_SEARCH_HISTORY] ?: "" }.first()
        // Blank entries are dropped and at most 10 are returned, even if more were stored.
        return raw.split('\n').filter { it.isNotBlank() }.take(10)
    }

    suspend fun addSearchHistory(ctx: Context, query: String) {
        val q = query.trim()
        // The query is trimmed first, so "  a " becomes "a" and is ignored for being under two
        // characters.
        if (q.length < 2) return
        val existing = getSearchHistory(ctx)
        // The new query goes first and case-insensitive duplicates are removed, so adding "matrix"
        // to ["Matrix","dune"] yields ["matrix","dune"].
        val next = (listOf(q) + existing.filter { !it.equals(q, ignoreCase = true) }).take(10)
        ctx.dataStore.edit { it[K_SEARCH_HISTORY] = next.joinToString("\n") }
    }

    suspend fun clearSearchHistory(ctx: Context) {
        ctx.dataStore.edit { it.remove(K_SEARCH_HISTORY) }
    }

    suspend fun setToken(ctx: Context, token: String) {
        ctx.dataStore.edit { it[K_TOKEN] = token }
    }

    suspend fun setUsername(ctx: Context, name: String) {
        ctx.dataStore.edit { it[K_USERNAME] = name }
    }

    /**
     * Only the token and username are removed; the device id, search history and pending update
     * remain.
     */
    suspend fun clear(ctx: Context) {
        ctx.dataStore.edit {
            it.remove(K_TOKEN)
            it.remove(K_USERNAME)
        }
    }

    /**
     * Emits null while no token is stored, and emits again on each later change to the store.
     */
    fun token(ctx: Context): Flow<String?> = ctx.dataStore.data.map { it[K_TOKEN] }
    fun username(ctx: Context): Flow<String?> = ctx.dataStore.data.map { it[K_USERNAME] }

    suspend fun tokenNow(ctx: Context): String? = token(ctx).first()
    suspend fun usernameNow(ctx: Context): String? = username(ctx).first()
}
