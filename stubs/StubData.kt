// Stand-in for the app's media server, for tests and the start command: the data it keeps
// (read from stubs/catalog.json, then changed in memory) and the media it writes (posters, streams).
package app.streame.tv.stubs

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** Shape of stubs/catalog.json. */
@Serializable
data class StubCatalog(val users: List<StubUser>, val titles: List<StubTitle>)

/** A profile; a null [pin] (created without one) accepts any PIN. */
@Serializable
data class StubUser(
    val username: String,
    val pin: String? = null,
    val isAdmin: Boolean = false,
    val kidsMode: Boolean = false,
)

/**
 * A movie or series. [ready] false makes api/play answer 404 with [error] and [canQueue];
 * [broken] titles resolve, but their stream answers HTTP 500.
 */
@Serializable
data class StubTitle(
    val id: String,
    val type: String,
    val name: String,
    val year: Int,
    val genres: List<String>,
    val imdbRating: String,
    val description: String,
    val runtimeSec: Int? = null,
    val seasons: List<StubSeason> = emptyList(),
    val ready: Boolean = true,
    val error: String? = null,
    val canQueue: Boolean = false,
    val broken: Boolean = false,
)

/** One season; episode numbers are the 1-based positions in [episodes] (their names). */
@Serializable
data class StubSeason(val season: Int, val episodes: List<String>)

/** One state row of a user. */
data class StubRow(val updatedAt: Long, val data: JsonObject)

/** A watch party; [members] maps device id to username, the host's device first. */
data class StubParty(
    val id: String,
    val code: String,
    val hostUsername: String,
    val hostDeviceId: String,
    val members: Map<String, String>,
    val currentItem: JsonObject?,
    val positionSec: Int,
    val playing: Boolean,
    val updatedAt: Long,
)

/** A device that reported its state; [pendingCast] is handed to it with its next report. */
data class StubDevice(
    val deviceId: String,
    val owner: String,
    val name: String,
    val isTV: Boolean,
    val lastSeenMs: Long,
    val report: JsonObject,
    val pendingCast: JsonObject?,
)

/** A solid-colour RGB PNG of [w]×[h] pixels. */
internal fun solidPng(rgb: Int, w: Int = 40, h: Int = 60): ByteArray {
    val raw = ByteArray(h * (1 + w * 3))
    for (y in 0 until h) for (x in 0 until w) {
        val o = y * (1 + w * 3) + 1 + x * 3
        raw[o] = (rgb shr 16).toByte(); raw[o + 1] = (rgb shr 8).toByte(); raw[o + 2] = rgb.toByte()
    }
    val out = ByteArrayOutputStream()
    out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
    fun chunk(type: String, data: ByteArray) {
        val td = type.toByteArray() + data
        out.write(ByteBuffer.allocate(4).putInt(data.size).array())
        out.write(td)
        out.write(ByteBuffer.allocate(4).putInt(CRC32().apply { update(td) }.value.toInt()).array())
    }
    chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
    chunk("IDAT", ByteArrayOutputStream().also { DeflaterOutputStream(it).use { d -> d.write(raw) } }.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}

/** A PCM WAV (8 kHz, mono, 16-bit) of a quiet 440 Hz tone, [seconds] long. */
internal fun toneWav(seconds: Int = 3, rate: Int = 8000): ByteArray {
    val n = seconds * rate
    val b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN)
    b.put("RIFF".toByteArray()).putInt(36 + n * 2).put("WAVE".toByteArray())
    b.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2)
        .putShort(2).putShort(16)
    b.put("data".toByteArray()).putInt(n * 2)
    for (i in 0 until n) b.putShort((sin(2 * PI * 440 * i / rate) * 1500).toInt().toShort())
    return b.array()
}
