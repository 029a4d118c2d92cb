/*
 * Persists per-title playback positions as one JSON array file in the app's private files
 * directory. Each change reads the whole file into a map keyed by imdbId, edits it, and writes the
 * whole array back. upsert and remove are synchronized on the object so these read-modify-write
 * cycles do not interleave. pending returns what is currently stored, and payloadFor turns one
 * stored entry into a JSON body string.
 */
package app.streame.tv.api

import android.content.Context
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Offline store for watch-position snapshots.
 *
 * All entries live in one JSON file, keyed by imdbId, latest write wins:
 * only the current position is kept, not history. Entries stay pending
 * until they are [remove]d.
 */
object OfflineProgressStore {
    private const val FILE_NAME = "offline_progress.json"

    private fun storeFile(ctx: Context) = File(ctx.filesDir, FILE_NAME)

    /**
     * A missing file gives an empty map, and so does a malformed one, because any parse exception
     * is caught. Entries with a blank or absent imdbId are dropped, and a repeated imdbId keeps
     * the later array element.
     */
    private fun loadAll(ctx: Context): MutableMap<String, JSONObject> {
        val f = storeFile(ctx)
        if (!f.exists()) return mutableMapOf()
        return try {
            val arr = JSONArray(f.readText())
            val out = mutableMapOf<String, JSONObject>()
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val key = o.optString("imdbId")
                if (key.isNotBlank()) out[key] = o
            }
            out
        } catch (_: Exception) {
            mutableMapOf()
        }
    }

    /**
     * Write failures are swallowed, so callers get no signal that the snapshot was not saved.
     */
    private fun saveAll(ctx: Context, map: Map<String, JSONObject>) {
        val arr = JSONArray()
        map.values.forEach { arr.put(it) }
        try {
            storeFile(ctx).writeText(arr.toString())
        } catch (_: Exception) {
        }
    }

    @Synchronized
    fun upsert(
        ctx: Context,
        imdbId: String,
        positionSec: Int,
        durationSec: Int,
        season: Int,
        episode: Int,
        contentType: String,
        name: String,
        poster: String,
    ) {
        // A zero or negative duration stores nothing; for example, durationSec = 0 returns before
        // the file is read.
        if (imdbId.isBlank() || durationSec <= 0) return
        val map = loadAll(ctx)
        map[imdbId] = JSONObject().apply {
            put("imdbId", imdbId)
            put("positionSec", positionSec)
            put("durationSec", durationSec)
            put("season", season)
            put("episode", episode)
            put("type", contentType)
            put("name", name)
            put("poster", poster)
            put("updatedAt", System.currentTimeMillis())
        }
        saveAll(ctx, map)
    }

    @Synchronized
    fun remove(ctx: Context, imdbId: String) {
        val map = loadAll(ctx)
        // The file is rewritten only when the id was actually present.
        if (map.remove(imdbId) != null) saveAll(ctx, map)
    }

    fun pending(ctx: Context): List<JSONObject> = loadAll(ctx).values.toList()

    /** Builds the JSON progress payload for a stored entry, escaping name and poster. */
    fun payloadFor(entry: JSONObject): String {
        // Quoted and escaped as JSON strings, control characters included.
        val name = JSONObject.quote(entry.optString("name"))
        val poster = JSONObject.quote(entry.optString("poster"))
        // Missing fields fall back to defaults: season and episode to -1, updatedAt to the current
        // time, and type to "movie".
        return """{"positionSec":${entry.optInt("positionSec")},"durationSec":${entry.optInt("durationSec")},"updatedAt":${entry.optLong("updatedAt", System.currentTimeMillis())},"season":${entry.optInt("season",-1)},"episode":${entry.optInt("episode",-1)},"name":$name,"poster":$poster,"type":"${entry.optString("type", "movie")}"}"""
    }
}
