// Stand-in for the app's media server, for tests and the start command: an HTTP server on
// 127.0.0.1 (free port) serving the paths the app calls, with answers computed from state kept in
// memory. Seeded from stubs/catalog.json: users admin (PIN 1234, admin), anna (PIN 0000) and
// milo (PIN 2222, kids mode), and 24 made-up movies and series.
package app.streame.tv.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.random.Random
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Token paths are `{base}/{token}/...`; root paths (auth, form login/pair, api/users, api/devices,
 * poster, stream) are `{base}/...`. Root admin paths know the caller by the `streame_token`
 * cookie that every sign-in sets.
 */
class StubServer(dataFile: File = File("stubs/catalog.json")) {
    private val json = Json { ignoreUnknownKeys = true }
    private val catalog = json.decodeFromString<StubCatalog>(dataFile.readText())
    private val lock = Any()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var base = ""
    private var clock = 0L
    private var partySeq = 0

    private val userMap = LinkedHashMap(catalog.users.associateBy { it.username })
    private val tokens = HashMap<String, String>()
    private val pairingCodes = HashMap<String, String>()
    private val state = HashMap<String, HashMap<String, LinkedHashMap<String, StubRow>>>()
    private val downloads = LinkedHashSet<String>()
    private val partyMap = LinkedHashMap<String, StubParty>()
    private val deviceMap = LinkedHashMap<String, StubDevice>()
    private val requestLog = ArrayList<String>()
    private val wav by lazy { toneWav() }

    /** Titles of the data file. */
    val titles: List<StubTitle> get() = catalog.titles
    val users: Map<String, StubUser> get() = synchronized(lock) { userMap.toMap() }
    val parties: List<StubParty> get() = synchronized(lock) { partyMap.values.toList() }
    val devices: List<StubDevice> get() = synchronized(lock) { deviceMap.values.toList() }
    /** Ids with a download queued through api/queue-download. */
    val queuedDownloads: Set<String> get() = synchronized(lock) { downloads.toSet() }
    /** Every request so far as "METHOD /path?query". */
    val requests: List<String> get() = synchronized(lock) { requestLog.toList() }

    /** The user's rows of [kind]: itemId to the data last posted. */
    fun stateOf(username: String, kind: String): Map<String, JsonObject> = synchronized(lock) {
        state[username]?.get(kind)?.mapValues { it.value.data } ?: emptyMap()
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL, e.g. http://127.0.0.1:41234. */
    fun start(): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.executor = executor
        s.createContext("/") { ex -> handle(ex) }
        s.start()
        server = s
        base = "http://127.0.0.1:${s.address.port}"
        println("[stub] media server at $base; users: ${catalog.users.joinToString { "${it.username}/${it.pin}" }}")
        newPairingCode()
        return base
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    /** A fresh 6-digit pairing code for [username], as another signed-in device would show it. */
    fun newPairingCode(username: String = "anna"): String = synchronized(lock) {
        val code = freshCode(pairingCodes.keys)
        pairingCodes[code] = username
        println("[stub] pairing code for $username: $code")
        code
    }

    // ── Plumbing ────────────────────────────────────────────────────────

    private class Req(
        val method: String,
        val seg: List<String>,
        val query: Map<String, String>,
        val body: String,
        val cookies: Map<String, String>,
    ) {
        val obj: JsonObject? by lazy { runCatching { Json.parseToJsonElement(body).jsonObject }.getOrNull() }
        val o: JsonObject get() = obj ?: JsonObject(emptyMap())
    }

    private class Reply(
        val code: Int,
        val body: ByteArray,
        val type: String = "application/json; charset=utf-8",
        val headers: List<Pair<String, String>> = emptyList(),
    )

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val uri = ex.requestURI
            val seg = uri.rawPath.split('/').filter { it.isNotEmpty() }
                .map { URLDecoder.decode(it.replace("+", "%2B"), Charsets.UTF_8) }
            val query = (uri.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to
                    URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
            }
            val cookies = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }
                .associate { it.substringBefore('=').trim() to it.substringAfter('=', "").trim() }
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val req = Req(ex.requestMethod, seg, query, body, cookies)
            synchronized(lock) {
                requestLog += "${ex.requestMethod} ${uri.rawPath}${uri.rawQuery?.let { "?$it" } ?: ""}"
                route(req)
            }
        } catch (e: Exception) {
            err(500, "stub error: $e")
        }
        try {
            ex.responseHeaders.set("Content-Type", reply.type)
            reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            if (ex.requestMethod == "HEAD" || reply.body.isEmpty()) {
                if (reply.body.isNotEmpty()) ex.responseHeaders.set("Content-Length", reply.body.size.toString())
                ex.sendResponseHeaders(reply.code, -1)
            } else {
                ex.sendResponseHeaders(reply.code, reply.body.size.toLong())
                ex.responseBody.write(reply.body)
            }
        } catch (_: Exception) {
            // The client went away mid-answer (e.g. the player stopped reading the stream).
        } finally {
            ex.close()
        }
    }

    private fun ok(o: JsonElement, code: Int = 200) = Reply(code, o.toString().toByteArray())
    private fun err(code: Int, message: String) =
        ok(buildJsonObject { put("ok", false); put("error", message) }, code)
    private fun done() = ok(buildJsonObject { put("ok", true) })
    private val notFound get() = err(404, "not found")

    private fun now(): Long { clock = maxOf(System.currentTimeMillis(), clock + 1); return clock }
    private fun freshCode(taken: Collection<String>) =
        generateSequence { "%06d".format(Random.nextInt(1_000_000)) }.first { it !in taken }
    private fun JsonObject.str(k: String) = (this[k] as? JsonPrimitive)?.contentOrNull
    private fun JsonObject.int(k: String) = (this[k] as? JsonPrimitive)?.doubleOrNull?.toInt()
    private fun JsonObject.bool(k: String) = (this[k] as? JsonPrimitive)?.booleanOrNull

    private fun route(r: Req): Reply {
        val s = r.seg
        val m = r.method
        return when (s.firstOrNull()) {
            null -> notFound
            "auth" -> when {
                m == "POST" && s == listOf("auth", "login") -> signIn(r.o.str("username"), r.o.str("pin"))
                    ?.let { signedIn(it, ok(buildJsonObject { put("token", it.first); put("username", it.second) })) }
                    ?: err(401, "Wrong username or PIN")
                m == "POST" && s == listOf("auth", "pair-with-code") -> pair(r.o.str("code"))
                    ?.let { signedIn(it, ok(buildJsonObject { put("token", it.first); put("username", it.second) })) }
                    ?: err(401, "Invalid or expired code")
                else -> notFound
            }
            "login", "pair" -> if (m != "POST" || s.size != 1) notFound else {
                val form = r.body.split('&').filter { it.isNotEmpty() }.associate {
                    URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to
                        URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
                }
                val t = if (s[0] == "login") signIn(form["username"], form["pin"]) else pair(form["code"])
                if (t == null) Reply(302, ByteArray(0), headers = listOf("Location" to "/${s[0]}?fail=1"))
                else signedIn(t, Reply(302, ByteArray(0), headers = listOf("Location" to "/")))
            }
            "poster" -> if (s.size == 2) Reply(200, solidPng(0x404040 or (s[1].removeSuffix(".png").hashCode() and 0xBFBFBF)), "image/png") else notFound
            "stream" -> stream(s)
            "api" -> rootApi(r, m, s.drop(1))
            else -> {
                val user = tokens[s[0]]?.let { userMap[it] } ?: return err(401, "Not signed in")
                tokenRoute(user, r, m, s.drop(1))
            }
        }
    }

    // ── Sign-in ─────────────────────────────────────────────────────────

    /** A new token and the username, or null for a wrong username or PIN. */
    private fun signIn(username: String?, pin: String?): Pair<String, String>? {
        val u = userMap[username?.trim()] ?: return null
        if (u.pin != null && u.pin != pin) return null
        return issue(u.username)
    }

    private fun pair(code: String?): Pair<String, String>? {
        val name = pairingCodes.remove(code) ?: return null
        return if (name in userMap) issue(name) else null
    }

    private fun issue(username: String): Pair<String, String> {
        val token = (1..24).map { "0123456789abcdef"[Random.nextInt(16)] }.joinToString("")
        tokens[token] = username
        return token to username
    }

    private fun signedIn(t: Pair<String, String>, reply: Reply) = Reply(
        reply.code, reply.body, reply.type,
        reply.headers + listOf("Set-Cookie" to "streame_token=${t.first}; Path=/", "Set-Cookie" to "streame_user=${t.second}; Path=/"),
    )

    // ── Root admin paths: api/users, api/devices ────────────────────────

    private fun rootApi(r: Req, m: String, a: List<String>): Reply {
        val me = r.cookies["streame_token"]?.let { tokens[it] }?.let { userMap[it] }
            ?: return err(401, "Sign in first")
        val target = a.getOrNull(1)
        // A user may change their own PIN; everything else here is for admins.
        val self = a.size == 3 && a[2] == "pin" && target == me.username
        if (!me.isAdmin && !self) return err(403, "Admins only")
        if (a.firstOrNull() == "devices" && a.size == 1 && m == "GET")
            return ok(JsonArray(deviceMap.values.map { deviceJson(it) }))
        if (a.firstOrNull() != "users") return notFound
        if (a.size == 1) return when (m) {
            "GET" -> ok(JsonArray(userMap.values.map { u ->
                buildJsonObject { put("username", u.username); put("isAdmin", u.isAdmin); put("kidsMode", u.kidsMode) }
            }))
            "POST" -> {
                val name = r.o.str("username")?.trim()
                when {
                    name.isNullOrEmpty() -> err(400, "Username required")
                    name in userMap -> err(409, "User $name already exists")
                    else -> { userMap[name] = StubUser(name, r.o.str("pin")?.takeIf { it.isNotBlank() }); done() }
                }
            }
            else -> notFound
        }
        val u = userMap[target] ?: return err(404, "No user $target")
        return when {
            a.size == 2 && m == "DELETE" -> {
                if (u.username == me.username) return err(400, "You can't delete your own profile")
                userMap.remove(u.username)
                state.remove(u.username)
                tokens.values.removeAll { it == u.username }
                done()
            }
            a.size == 3 && a[2] == "pin" && m == "POST" -> {
                val pin = r.o.str("pin") ?: ""
                if (pin.length < 4) return err(400, "PIN must be 4+ chars.")
                userMap[u.username] = u.copy(pin = pin)
                done()
            }
            a.size == 3 && a[2] == "kidsmode" && m == "POST" -> {
                val on = r.o.bool("kidsMode") ?: return err(400, "kidsMode required")
                userMap[u.username] = u.copy(kidsMode = on)
                ok(buildJsonObject { put("ok", true); put("kidsMode", on) })
            }
            a.size == 3 && a[2] == "state" && m == "DELETE" -> {
                val n = state.remove(u.username)?.values?.sumOf { it.size } ?: 0
                ok(buildJsonObject { put("ok", true); put("removed", n) })
            }
            else -> notFound
        }
    }

    // ── Token paths ─────────────────────────────────────────────────────

    private fun tokenRoute(u: StubUser, r: Req, m: String, s: List<String>): Reply {
        if (s.firstOrNull() == "catalog" && m == "GET" && s.size in 3..4) {
            val id = if (s.size == 3) s[2].removeSuffix(".json") else s[2]
            val skip = if (s.size == 4) s[3].removePrefix("skip=").removeSuffix(".json").toIntOrNull() ?: return notFound else 0
            val rows = row(u, s[1], id) ?: return err(404, "No catalog $id")
            return ok(buildJsonObject { putJsonArray("metas") { rows.drop(skip).take(PAGE).forEach { add(preview(it)) } } })
        }
        if (s.firstOrNull() != "api" || s.size < 2) return notFound
        val a = s.drop(1)
        val q = r.query
        return when {
            a.size == 2 && a[0] == "meta" && m == "GET" -> title(a[1])?.let { ok(meta(it)) } ?: err(404, "Title not found")
            a.size == 2 && a[0] == "next-up" && m == "GET" -> nextUp(u, a[1], q["exclude"])
            a.size == 2 && a[0] == "play" && m == "GET" -> play(a[1], q)
            a.size == 2 && a[0] == "queue-download" && m == "POST" -> queueDownload(a[1])
            a.size == 2 && a[0] == "download-status" && m == "GET" -> downloadStatus(a[1])
            a == listOf("search") && m == "GET" -> {
                val needle = q["q"]?.trim().orEmpty()
                val hits = if (needle.isEmpty()) emptyList() else visible(u).filter { it.name.contains(needle, ignoreCase = true) }
                ok(buildJsonObject { putJsonArray("metas") { hits.forEach { add(preview(it)) } } })
            }
            a == listOf("state") && m == "GET" -> ok(buildJsonObject {
                putJsonArray("items") {
                    state[u.username].orEmpty().flatMap { (kind, rows) -> rows.map { Triple(kind, it.key, it.value) } }
                        .sortedByDescending { it.third.updatedAt }
                        .forEach { (kind, id, row) ->
                            add(buildJsonObject { put("kind", kind); put("itemId", id); put("updatedAt", row.updatedAt); put("data", row.data) })
                        }
                }
            })
            a.size == 3 && a[0] == "state" && m in listOf("POST", "DELETE") -> {
                if (a[1] !in KINDS) return err(400, "Unknown kind ${a[1]}")
                val rows = state.getOrPut(u.username) { HashMap() }.getOrPut(a[1]) { LinkedHashMap() }
                if (m == "DELETE") rows.remove(a[2])
                else rows[a[2]] = StubRow(now(), r.obj ?: return err(400, "Body must be a JSON object"))
                done()
            }
            a.firstOrNull() == "party" -> party(u, r, m, a.drop(1))
            a.firstOrNull() == "remote" -> remote(u, r, m, a.drop(1))
            else -> notFound
        }
    }

    // ── Catalog ─────────────────────────────────────────────────────────

    private fun title(id: String) = catalog.titles.firstOrNull { it.id == id }
    private fun visible(u: StubUser) = catalog.titles.filter { !u.kidsMode || "Family" in it.genres }
    private fun poster(id: String) = "$base/poster/$id.png"
    private fun rating(t: StubTitle) = t.imdbRating.toFloatOrNull() ?: 0f

    /** Titles of catalog [id] for [type], in row order, or null for an unknown catalog. */
    private fun row(u: StubUser, type: String, id: String): List<StubTitle>? {
        val all = visible(u).filter { it.type == type }
        return when (val key = id.substringAfterLast('-')) {
            "justout" -> all.sortedByDescending { it.year }
            "justavailable" -> all.filter { it.ready }.reversed()
            "trending" -> all
            "toprated" -> all.sortedByDescending { rating(it) }
            "alltime" -> all.filter { it.year <= 2015 }.sortedByDescending { rating(it) }
            "ready" -> all.filter { it.ready }
            "myshows" -> state[u.username].orEmpty().values.flatMap { it.entries }
                .sortedByDescending { it.value.updatedAt }.mapNotNull { e -> all.firstOrNull { it.id == e.key } }.distinct()
            else -> GENRES[key]?.let { g -> all.filter { t -> t.genres.any { it in g } } }
        }
    }

    private fun preview(t: StubTitle) = buildJsonObject {
        put("id", t.id); put("type", t.type); put("name", t.name); put("poster", poster(t.id)); put("year", t.year)
        putJsonArray("genres") { t.genres.forEach { add(it) } }
        put("description", t.description); put("imdbRating", t.imdbRating)
    }

    private fun meta(t: StubTitle) = JsonObject(preview(t) + buildJsonObject {
        t.runtimeSec?.let { put("runtimeSec", it) }
        if (t.type == "series") putJsonArray("videos") {
            t.seasons.forEach { s ->
                s.episodes.forEachIndexed { i, name ->
                    add(buildJsonObject { put("season", s.season); put("episode", i + 1); put("name", name) })
                }
            }
        }
    })

    private fun nextUp(u: StubUser, id: String, exclude: String?): Reply {
        val t = title(id) ?: return err(404, "Title not found")
        val skip = exclude.orEmpty().split(',').map { it.trim() }.toSet() + id
        val similar = visible(u).filter { it.type == t.type && it.id !in skip }
            .map { it to it.genres.count { g -> g in t.genres } }.filter { it.second > 0 }
            .sortedWith(compareByDescending<Pair<StubTitle, Int>> { it.second }.thenByDescending { rating(it.first) })
            .map { (c, _) ->
                buildJsonObject {
                    put("imdbId", c.id); put("name", c.name); put("year", c.year); put("poster", poster(c.id))
                    put("source", "genre"); put("imdbRating", c.imdbRating)
                }
            }
        return ok(buildJsonObject {
            put("ok", true); put("configured", true)
            similar.firstOrNull()?.let { put("primary", it) }
            put("alternates", JsonArray(similar.drop(1).take(9)))
        })
    }

    // ── Play, downloads, streams ────────────────────────────────────────

    private fun play(id: String, q: Map<String, String>): Reply {
        fun notReady(code: Int, error: String, canQueue: Boolean) =
            ok(buildJsonObject { put("ready", false); put("error", error); put("canQueue", canQueue) }, code)
        val t = title(id)
            ?: catalog.titles.firstOrNull { it.name.equals(q["title"], ignoreCase = true) && (q["year"] == null || q["year"] == it.year.toString()) }
            ?: return notReady(404, "Title not found", false)
        val season = q["season"]?.toIntOrNull()
        val episode = q["episode"]?.toIntOrNull()
        if (season != null && episode != null && t.seasons.none { it.season == season && episode in 1..it.episodes.size })
            return notReady(404, "No episode S${season}E$episode", false)
        if (!t.ready) {
            return if (t.id in downloads) notReady(503, "Download in progress — try again soon", false)
            else notReady(404, t.error ?: "Not available", t.canQueue)
        }
        val url = if (season != null && episode != null) "$base/stream/${t.id}/$season/$episode.wav" else "$base/stream/${t.id}.wav"
        return ok(buildJsonObject { put("ready", true); put("url", url) })
    }

    private fun queueDownload(id: String): Reply {
        val t = title(id) ?: return err(404, "Title not found")
        val picked = "${t.name} (${t.year})"
        return when {
            t.ready -> ok(buildJsonObject { put("ok", true); put("status", "ready"); put("pickedTitle", picked) })
            !t.canQueue -> err(409, "${t.name} can't be downloaded: ${t.error ?: "no source"}")
            else -> {
                downloads += t.id
                ok(buildJsonObject { put("ok", true); put("status", "submitted"); put("pickedTitle", picked) })
            }
        }
    }

    private fun downloadStatus(id: String): Reply {
        val t = title(id) ?: return err(404, "Title not found")
        return when {
            t.ready -> ok(buildJsonObject { put("ok", true); put("status", "ready"); put("ready", true); put("progress", 1.0) })
            t.id in downloads -> ok(buildJsonObject { put("ok", true); put("status", "submitted"); put("ready", false); put("progress", 0.0) })
            else -> err(404, "No download queued for ${t.name}")
        }
    }

    /** stream/{id}.wav or stream/{id}/{season}/{episode}.wav. */
    private fun stream(s: List<String>): Reply {
        if (s.size != 2 && s.size != 4) return notFound
        val t = title(s[1].removeSuffix(".wav"))?.takeIf { it.ready } ?: return notFound
        if (t.broken) return Reply(500, "stream failed".toByteArray(), "text/plain")
        return Reply(200, wav, "audio/wav")
    }

    // ── Watch parties ───────────────────────────────────────────────────

    private fun party(u: StubUser, r: Req, m: String, p: List<String>): Reply {
        val b = r.o
        if (p == listOf("live") && m == "GET") return ok(JsonArray(partyMap.values.map { partyJson(it) }))
        if (p.isEmpty() && m == "POST") {
            val dev = b.str("deviceId") ?: return err(400, "deviceId required")
            leaveAll(dev)
            val party = withState(
                StubParty("party${++partySeq}", freshCode(partyMap.values.map { it.code }), u.username, dev,
                    mapOf(dev to u.username), null, 0, false, now()),
                b,
            )
            partyMap[party.id] = party
            return ok(partyJson(party))
        }
        if (p == listOf("join") && m == "POST") {
            val dev = b.str("deviceId") ?: return err(400, "deviceId required")
            val found = b.str("partyId")?.let { partyMap[it] }
                ?: b.str("code")?.let { c -> partyMap.values.firstOrNull { it.code == c } }
                ?: return err(404, "Party not found")
            val action = when {
                dev in found.members -> "already"
                leaveAll(dev) -> "merged"
                else -> "joined"
            }
            val joined = (partyMap[found.id] ?: return err(404, "Party ended")).let { it.copy(members = it.members + (dev to u.username)) }
            partyMap[joined.id] = joined
            return ok(buildJsonObject {
                put("party", partyJson(joined))
                put("action", action)
                joined.currentItem?.let { ci ->
                    putJsonObject("playbackMedia") {
                        put("imdbId", ci.str("imdbId")); put("type", ci.str("type")); put("streamName", ci.str("name"))
                        put("fileIdx", 0); put("episode", ci.int("episode") ?: 0); put("title", ci.str("name"))
                    }
                    putJsonObject("state") {
                        put("title", ci.str("name")); put("positionSec", joined.positionSec); put("playing", joined.playing)
                    }
                }
            })
        }
        val party = partyMap[p.firstOrNull()] ?: return err(404, "Party not found")
        return when {
            p.size == 2 && p[1] == "members" && m == "GET" ->
                ok(buildJsonObject { put("members", JsonArray(party.members.values.map { JsonPrimitive(it) })) })
            p.size == 2 && p[1] == "leave" && m == "POST" -> {
                val dev = b.str("deviceId") ?: return err(400, "deviceId required")
                leave(party, dev)
                ok(buildJsonObject { put("ok", true); put("ended", party.id !in partyMap) })
            }
            p.size == 2 && p[1] == "state" && m == "GET" -> ok(partyJson(party))
            p.size == 2 && p[1] == "state" && m == "POST" -> {
                partyMap[party.id] = withState(party, r.obj ?: return err(400, "Body must be a JSON object"))
                done()
            }
            p.size == 2 && p[1] == "heartbeat" && m == "POST" -> done()
            else -> notFound
        }
    }

    /** Takes currentItem (or a flat imdbId/type/season/episode/name), positionSec and playing from [b]. */
    private fun withState(party: StubParty, b: JsonObject): StubParty {
        val src = (b["currentItem"] as? JsonObject) ?: b.takeIf { it.str("imdbId") != null }
        val item = src?.str("imdbId")?.let { id ->
            buildJsonObject {
                put("imdbId", id); put("type", src.str("type") ?: title(id)?.type ?: "movie")
                src.int("season")?.let { put("season", it) }; src.int("episode")?.let { put("episode", it) }
                put("name", src.str("name") ?: title(id)?.name ?: id)
            }
        }
        return party.copy(
            currentItem = item ?: party.currentItem,
            positionSec = b.int("positionSec") ?: party.positionSec,
            playing = b.bool("playing") ?: party.playing,
            updatedAt = now(),
        )
    }

    private fun partyJson(p: StubParty) = buildJsonObject {
        put("id", p.id); put("code", p.code); put("leaderUsername", p.hostUsername); put("hostDeviceId", p.hostDeviceId)
        put("members", JsonArray(p.members.values.map { JsonPrimitive(it) })); put("memberCount", p.members.size)
        put("nowPlaying", p.currentItem?.str("name"))
        p.currentItem?.let { ci ->
            put("currentItem", ci); put("title", ci.str("name")); put("type", ci.str("type")); put("mediaId", ci.str("imdbId"))
        }
        put("positionSec", p.positionSec); put("playing", p.playing); put("updatedAt", p.updatedAt)
    }

    /** Removes [dev] from [p]; the party ends when its host or its last member leaves. */
    private fun leave(p: StubParty, dev: String) {
        val left = p.copy(members = p.members - dev)
        if (dev == p.hostDeviceId || left.members.isEmpty()) partyMap.remove(p.id) else partyMap[p.id] = left
    }

    /** Takes [dev] out of every party; true if it was in one. */
    private fun leaveAll(dev: String): Boolean {
        val inParties = partyMap.values.filter { dev in it.members }
        inParties.forEach { leave(it, dev) }
        return inParties.isNotEmpty()
    }

    // ── Remote devices and casting ──────────────────────────────────────

    private fun remote(u: StubUser, r: Req, m: String, p: List<String>): Reply {
        val b = r.o
        return when {
            p == listOf("devices") && m == "GET" -> ok(buildJsonObject {
                putJsonArray("devices") {
                    deviceMap.values.filter { it.owner == u.username && it.isTV && System.currentTimeMillis() - it.lastSeenMs < ACTIVE_MS }
                        .forEach { add(deviceJson(it)) }
                }
            })
            p == listOf("state") && m == "POST" -> {
                val dev = b.str("deviceId") ?: return err(400, "deviceId required")
                val old = deviceMap[dev]?.takeIf { it.owner == u.username }
                deviceMap[dev] = StubDevice(dev, u.username, b.str("name") ?: old?.name ?: "Streame TV",
                    b.bool("isTV") ?: true, now(), b, null)
                ok(buildJsonObject { put("ok", true); old?.pendingCast?.let { put("cast", it) } })
            }
            p == listOf("cast") && m == "POST" -> {
                val d = deviceMap[b.str("deviceId")]?.takeIf { it.owner == u.username } ?: return err(404, "No such TV")
                if (b.str("imdbId") == null) return err(400, "imdbId required")
                deviceMap[d.deviceId] = d.copy(pendingCast = b)
                ok(buildJsonObject { put("ok", true); put("deviceName", d.name) })
            }
            else -> notFound
        }
    }

    private fun deviceJson(d: StubDevice) = buildJsonObject {
        put("deviceId", d.deviceId); put("name", d.name); put("owner", d.owner); put("isTV", d.isTV)
        put("lastSeenMs", d.lastSeenMs); put("lastSeen", d.lastSeenMs)
        val playing = d.report.bool("playing") == true
        put("playingTitle", if (playing) d.report.str("title") ?: d.report.str("imdbId")?.let { title(it)?.name } else null)
        put("playingPositionSec", d.report.int("positionSec") ?: 0)
        put("playingDurationSec", d.report.int("durationSec") ?: 0)
    }

    private companion object {
        const val PAGE = 10
        const val ACTIVE_MS = 10 * 60 * 1000L
        val KINDS = setOf("progress", "watched", "queue", "watchlist")
        val GENRES = mapOf(
            "action" to setOf("Action"), "comedy" to setOf("Comedy"), "drama" to setOf("Drama"),
            "thriller" to setOf("Thriller"), "scifi" to setOf("Sci-Fi", "Fantasy"), "horror" to setOf("Horror"),
            "family" to setOf("Family"),
        )
    }
}
