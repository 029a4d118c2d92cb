package app.streame.tv.api

import android.content.Context
import androidx.compose.runtime.mutableStateMapOf
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Offline downloads.
 *
 * Storage: app-private cache dir (`<externalCache>/downloads/<imdbId>.mp4`).
 * No special permission needed (Android scopes the dir to the app).
 */
object Downloads {

    /**
     * Live progress (0.0–1.0) per imdbId for in-flight downloads.
     *
     * `mutableStateMapOf` so Compose readers recompose automatically when
     * a write happens. Plain `MutableMap` reads inside a `remember` block
     * are NOT observed as Compose state — only `mutableStateOf` family
     * types trigger recomposition on mutation.
     */
    val progress = mutableStateMapOf<String, Float>()

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)   // large-block timeout for slow CDNs
            .build()
    }

    /**
     * Target file for a download: `<externalCache or cache>/downloads/<imdbId>.mp4`.
     * Creates the downloads directory if needed.
     */
    fun fileFor(ctx: Context, imdbId: String): File {
        // Falls back to internal cache when external storage is unavailable.
        val dir = File(ctx.externalCacheDir ?: ctx.cacheDir, "downloads")
        dir.mkdirs()
        return File(dir, "$imdbId.mp4")
    }

    /* ── Metadata (poster + display name) ─────────────────────────────
       Stored alongside each download as `<imdbId>.json` so the offline
       grid can show the SAME card art + title that was on screen at
       download time. */

    data class Entry(
        val imdbId: String,
        val name: String,
        val poster: String,
        val type: String,
        val sizeBytes: Long,
    )

    fun metaFileFor(ctx: Context, imdbId: String): File {
        val dir = File(ctx.externalCacheDir ?: ctx.cacheDir, "downloads")
        dir.mkdirs()
        return File(dir, "$imdbId.json")
    }

    fun saveMeta(ctx: Context, imdbId: String, name: String, poster: String, type: String) {
        // Backslashes are escaped before quotes so the backslashes added for quotes are not
        // doubled. The type has quotes removed rather than escaped.
        val json = """{"name":"${name.replace("\\", "\\\\").replace("\"", "\\\"")}","poster":"${poster.replace("\\", "\\\\").replace("\"", "\\\"")}","type":"${type.replace("\"", "")}"}"""
        // Write failures are swallowed, and listDownloads then falls back to showing the imdbId
        // alone.
        try { metaFileFor(ctx, imdbId).writeText(json) } catch (_: Exception) {}
    }

    /**
     * Enumerate completed downloads — every `<imdbId>.mp4` that isn't a
     * partial/empty file, newest first. Reads metadata when present, falls
     * back to the imdbId alone when the sidecar is missing.
     */
    fun listDownloads(ctx: Context): List<Entry> {
        val dir = File(ctx.externalCacheDir ?: ctx.cacheDir, "downloads")
        if (!dir.exists()) return emptyList()
        // The 1024-byte floor matches isDownloaded, so tiny or truncated files never appear as
        // finished downloads.
        val files = dir.listFiles { f -> f.isFile && f.name.endsWith(".mp4") && f.length() > 1024L }
            ?: return emptyList()
        return files.map { f ->
            val imdbId = f.nameWithoutExtension
            val meta = File(f.parentFile, "$imdbId.json")
            // Tiny manual JSON parse of the sidecar. Resilient fallback to
            // the imdbId alone if the sidecar is missing or corrupt.
            val (name, poster, type) = if (meta.exists()) {
                try {
                    val txt = meta.readText()
                    // The pattern needs at least one character, so an empty stored name falls back
                    // to the imdbId, just like a missing key does.
                    // Escaped characters are read through and unescaped, as saveMeta wrote them.
                    val savedName = Regex("\"name\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)+)\"").find(txt)?.groupValues?.get(1)
                        ?.replace(Regex("\\\\(.)"), "$1") ?: imdbId
                    val savedPoster = Regex("\"poster\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)+)\"").find(txt)?.groupValues?.get(1)
                        ?.replace(Regex("\\\\(.)"), "$1") ?: ""
                    val savedType = Regex("\"type\"\\s*:\\s*\"([^\"]+)\"").find(txt)?.groupValues?.get(1) ?: "movie"
                    Triple(savedName, savedPoster, savedType)
                } catch (_: Exception) {
                    Triple(imdbId, "", "movie")
                }
            } else Triple(imdbId, "", "movie")
            Entry(imdbId, name, poster, type, f.length())
        }.sortedByDescending { File(dir, "${it.imdbId}.mp4").lastModified() }
    }

    /** Sum of every downloaded mp4 in bytes. */
    fun totalUsedBytes(ctx: Context): Long {
        val dir = File(ctx.externalCacheDir ?: ctx.cacheDir, "downloads")
        if (!dir.exists()) return 0L
        // Unlike listDownloads, this has no size floor, so small ".mp4" files still count toward
        // the total.
        return dir.listFiles { f -> f.isFile && f.name.endsWith(".mp4") }
            ?.sumOf { it.length() } ?: 0L
    }

    /**
     * Free bytes on the volume backing the downloads dir. Returns `0` if
     * the value can't be read. Caller should treat 0 as "unknown — let the
     * download attempt and surface any IO exception" rather than blocking
     * outright.
     */
    fun freeBytes(ctx: Context): Long {
        val dir = File(ctx.externalCacheDir ?: ctx.cacheDir, "downloads").also { it.mkdirs() }
        return try { dir.usableSpace } catch (_: Exception) { 0L }
    }

    fun isDownloaded(ctx: Context, imdbId: String): Boolean {
        val f = fileFor(ctx, imdbId)
        return f.exists() && f.length() > 1024    // > 1 KB so we don't treat half-writes as done
    }

    fun delete(ctx: Context, imdbId: String): Boolean {
        progress.remove(imdbId)
        // Always best-effort delete meta + file — even if only one exists.
        metaFileFor(ctx, imdbId).delete()
        // The result reflects only the video file. Whether the metadata delete succeeded is
        // ignored.
        return fileFor(ctx, imdbId).delete()
    }

    sealed class DownloadResult {
        object Ok : DownloadResult()
        data class NotEnoughSpace(val needed: Long, val free: Long) : DownloadResult()
        data class Err(val reason: String) : DownloadResult()
    }

    /**
     * Download `url` to fileFor(ctx, imdbId) in a single streaming pass.
     * Progress is exposed via the [progress] map.
     * Atomic: writes to `.part`, renames on success.
     *
     * Before any bytes flow, issues a HEAD to check Content-Length and
     * compares against `freeBytes(ctx) - safetyMargin`. If the file won't
     * fit we return [DownloadResult.NotEnoughSpace] without touching the
     * disk.
     */
    private const val SAFETY_MARGIN_BYTES = 500L * 1024 * 1024  // 500 MB

    suspend fun download(
        ctx: Context,
        imdbId: String,
        streamUrl: String,
    ): DownloadResult = withContext(Dispatchers.IO) {
        // An existing finished file short-circuits the download and clears any stale progress
        // entry.
        if (isDownloaded(ctx, imdbId)) {
            progress.remove(imdbId)
            return@withContext DownloadResult.Ok
        }

        // 1) Pre-flight size check via HEAD. Servers that omit
        //    Content-Length fall through to plain streaming.
        val expectedBytes = try {
            // Any HEAD failure (non-2xx, missing or unparsable header, network error) yields -1,
            // which skips the space check entirely.
            val headReq = Request.Builder().url(streamUrl).head().build()
            client.newCall(headReq).execute().use { headResp ->
                if (headResp.isSuccessful) headResp.header("Content-Length")?.toLongOrNull() ?: -1L
                else -1L
            }
        } catch (_: Exception) {
            -1L
        }

        if (expectedBytes > 0) {
            // The download is refused only when a free-space reading exists and is below the
            // expected size plus 500 MB. For example, a 1 GB file needs at least 1.5 GB free.
            val free = freeBytes(ctx)
            // freeBytes==0 means I couldn't probe — let write fail later
            // with the underlying IOException instead of blocking pre-emptively.
            if (free in 1..(expectedBytes + SAFETY_MARGIN_BYTES - 1)) {
                return@withContext DownloadResult.NotEnoughSpace(expectedBytes, free)
            }
        }

        val out = fileFor(ctx, imdbId)
        // The temp name is "<imdbId>.mp4.part", which does not end in ".mp4", so the listing and
        // the size total both ignore files still being written.
        val tmp = File(out.parentFile, "${out.name}.part")
        try {
            // The progress entry is set before the request so the UI shows the download as in
            // flight right away.
            progress[imdbId] = 0f
            val request = Request.Builder().url(streamUrl).build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    progress.remove(imdbId)
                    return@withContext DownloadResult.Err("Server returned HTTP ${response.code}")
                }
                // When the length is unknown (-1), progress stays at 0 until the download
                // finishes.
                val total = response.body?.contentLength() ?: -1L
                val stream = response.body?.byteStream()
                if (stream == null) {
                    progress.remove(imdbId)
                    return@withContext DownloadResult.Err("Empty response body")
                }
                tmp.outputStream().use { target ->
                    val buf = ByteArray(64 * 1024)
                    var read = 0L
                    var len: Int
                    while (stream.read(buf).also { len = it } > 0) {
                        target.write(buf, 0, len)
                        read += len
                        // Throttle progress-map writes to 1 % steps so
                        // recompositions cap at ~100 per download
                        // regardless of bitrate.
                        if (total > 0) {
                            // This is clamped because the body can run past the declared length.
                            val frac = (read.toFloat() / total).coerceIn(0f, 1f)
                            val prev = progress[imdbId] ?: 0f
                            // Only a change in the whole percent triggers a write. For example,
                            // 12.3% to 12.9% keeps 12, so nothing is written.
                            if ((frac * 100f).toInt() != (prev * 100f).toInt()) {
                                progress[imdbId] = frac
                            }
                        }
                    }
                }
                // Atomic move
                tmp.renameTo(out)
                progress.remove(imdbId)
                DownloadResult.Ok
            }
        } catch (e: Exception) {
            // This removes any partial file so the next attempt starts from zero. The early error
            // returns above never reach here, but the temp file has not been created at that
            // point.
            tmp.delete()
            progress.remove(imdbId)
            DownloadResult.Err(e.message ?: "download failed")
        }
    }
}
