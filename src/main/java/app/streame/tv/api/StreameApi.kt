/*
 * Wraps the media server's HTTP endpoints in suspend functions that switch to Dispatchers.IO, run
 * a blocking OkHttp call and turn every outcome into the sealed Result instead of throwing;
 * joinParty is the one method that throws. Most endpoints put the profile token from tokenProvider
 * as the first path segment after the base URL, either through tokenUrl or inline builders, while
 * rootUrl builds token-free paths for auth and root calls. The provider is read on every request,
 * so a token change applies to the next call. All calls share one client whose cookie jar records
 * response cookies and whose redirect following is off, so only the catalog fetch chases 3xx
 * replies, in its own loop. Bodies are read once and decoded with a lenient Json instance.
 */
package app.streame.tv.api

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

const val DEFAULT_BASE_URL = "https://media-server.example"

/**
 * HTTP client for the Streame server.
 *
 * Most requests go under `{baseUrl}/{token}/...`, where the token comes from
 * [tokenProvider]; the root endpoints below use `{baseUrl}/...` without it.
 */
class StreameApi(
    internal val baseUrl: String,
    private val tokenProvider: () -> String?,
    /** Cookie store that backs this client. */
    internal val cookieStore: PersistentCookieJar,
) {
    /**
     * Because redirects are disabled, every 3xx reaches the caller; outside the catalog loop a 3xx
     * is not isSuccessful and ends up as an HTTP error Err. Cookies set by any response, including
     * redirects, are handed to cookieStore.
     */
    internal val client: OkHttpClient = OkHttpClient.Builder()
        .cookieJar(cookieStore)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        // Catalog redirects are followed manually in followRedirectsForCatalog.
        .followRedirects(false)
        .build()

    /**
     * ignoreUnknownKeys lets the server add fields without breaking decoding; coerceInputValues
     * replaces a null or unknown value for a non-nullable property that has a default with that
     * default instead of failing.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    /**
     * Content type sent with every POST body in this class, including the empty body used for
     * queueDownload.
     */
    private val jsonMedia = "application/json; charset=utf-8".toMediaType()

    /**
     * Fetch a catalog page.
     *
     * With [skip] > 0 the path is `catalog/{type}/{catalogId}/skip={skip}.json`,
     * otherwise `catalog/{type}/{catalogId}.json`.
     */
    suspend fun fetchCatalog(catalogId: String, type: String, skip: Int = 0): Result<List<MetaPreview>> =
        withContext(Dispatchers.IO) {
            // The try covers the token lookup, URL parsing, network errors and JSON decoding
            // inside followRedirectsForCatalog. For type "movie", catalogId "top" and skip 20 the
            // path is {token}/catalog/movie/top/skip=20.json; skip 0 or any negative value gives
            // {token}/catalog/movie/top.json.
            try {
                // With no token, this returns Err with code 401 before any network call, unlike
                // the tokenUrl-based methods, which report a missing token with code -1.
                val token = tokenProvider()
                    ?: return@withContext Result.Err("not logged in", 401)
                val url = baseUrl.toHttpUrl().newBuilder()
                    .addPathSegment(token)
                    .addPathSegment("catalog")
                    .addPathSegment(type)
                    .apply {
                        if (skip > 0) {
                            addPathSegment(catalogId)
                            addPathSegment("skip=$skip.json")
                        } else {
                            addPathSegment("$catalogId.json")
                        }
                    }
                    .build()

                // Follow redirects manually.
                followRedirectsForCatalog(url)
            } catch (e: Exception) {
                // Decode failures, IO errors and an unparseable baseUrl all land here with code
                // -1.
                Result.Err(e.message ?: "fetch failed")
            }
        }

    /**
     * Makes at most five GET requests: the initial URL and up to four redirect targets. If the
     * fifth response is still a 3xx, the loop ends and the method reports too many redirects. It
     * blocks the calling thread, so it relies on fetchCatalog having already switched to the IO
     * dispatcher.
     */
    private fun followRedirectsForCatalog(initialUrl: HttpUrl): Result<List<MetaPreview>> {
        var url = initialUrl
        repeat(5) {
            val req = Request.Builder().url(url).build()
            client.newCall(req).execute().use { resp ->
                val status = resp.code
                // 3xx — read the Location header and follow it.
                if (status in 300..399) {
                    // A 3xx without a Location header stops the walk and keeps the redirect status
                    // as the code.
                    val loc = resp.header("Location")
                        ?: return Result.Err("redirect without location", status)
                    // A value starting with "http" is parsed as absolute (a malformed one throws
                    // and is caught by fetchCatalog). Anything else is resolved against the
                    // current URL. For example, "other.json" against .../catalog/movie/top.json
                    // becomes .../catalog/movie/other.json, while "/x" replaces the whole path and
                    // drops the token segment.
                    url = if (loc.startsWith("http")) loc.toHttpUrl()
                    else url.resolve(loc) ?: return Result.Err("bad redirect", status)
                    // The label returns only from this iteration's lambda, after use has closed
                    // the response, so repeat moves on to its next pass.
                    return@repeat  // continue outer loop with new url
                }
                // Non-redirect failures such as 404 or 500 stop immediately with their status.
                if (!resp.isSuccessful) {
                    return Result.Err("HTTP ${resp.code}", status)
                }
                // A missing body is reported without a status code (-1).
                val body = resp.body?.string()
                    ?: return Result.Err("empty body")
                // Returns from the whole function, not just the lambda; decode exceptions
                // propagate to fetchCatalog's catch.
                return json.decodeFromString<CatalogResponse>(body).metas.let { Result.Ok(it) }
            }
        }
        // Reached only when all five responses were redirects.
        return Result.Err("too many redirects")
    }

    /** Fetch the metadata for an item. */
    suspend fun fetchMeta(imdbId: String, type: String): Result<MetaDetail> =
        withContext(Dispatchers.IO) {
            // Builds {token}/api/meta/{imdbId}?type={type}. When there is no token, tokenUrl
            // throws, and the catch below reports "not logged in" with code -1.
            try {
                val url = tokenUrl("api", "meta", imdbId)
                    .addQueryParameter("type", type)
                    .build()
                val req = Request.Builder().url(url).build()
                client.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) {
                        // Any non-2xx reply, including 3xx since redirects are off, becomes Err
                        // with that status.
                        return@withContext Result.Err("HTTP ${resp.code}", resp.code)
                    }
                    val body = resp.body?.string()
                        ?: return@withContext Result.Err("empty body")
                    // A body that doesn't match MetaDetail throws, and the catch turns it into Err
                    // with the serializer's message.
                    Result.Ok(json.decodeFromString<MetaDetail>(body))
                }
            } catch (e: Exception) {
                Result.Err(e.message ?: "meta failed")
            }
        }

    /**
     * Fetch the next-up entry for [imdbId]. With [verifyCache] false the request
     * carries `verify=false`.
     */
    suspend fun fetchNextUp(imdbId: String, verifyCache: Boolean = true): Result<NextUpResponse> = withContext(Dispatchers.IO) {
        try {
            // The builder is mutated in place, so the result of addQueryParameter on the next line
            // doesn't need to be reassigned.
            val url = tokenUrl("api", "next-up", imdbId)
            // Only the false case adds a parameter; the default true sends no verify parameter at
            // all.
            if (!verifyCache) url.addQueryParameter("verify", "false")
            val built = url.build()
            val req = Request.Builder().url(built).build()
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext Result.Err("HTTP ${resp.code}", resp.code)
                val body = resp.body?.string() ?: return@withContext Result.Err("empty body")
                Result.Ok(json.decodeFromString<NextUpResponse>(body))
            }
        } catch (e: Exception) {
            Result.Err(e.message ?: "next-up failed")
        }
    }

    /**
     * Resolve a stream URL. Episodes pass [season]/[episode]; movies omit them.
     * A non-blank [title] and a [year] after 1900 are sent as extra query
     * parameters. A response that isn't ready comes back as `Err`, carrying the
     * server's `canQueue` flag.
     */
    suspend fun resolveStream(
        imdbId: String,
        season: Int? = null,
        episode: Int? = null,
        retry: Boolean = false,
        title: String = "",
        year: Int? = null,
    ): Result<PlayResponse> = withContext(Dispatchers.IO) {
        // Unlike fetchMeta, the HTTP status is not checked first: any body is decoded, and
        // payload.ready decides success. A 200 reply with ready false is Err, and an error status
        // whose body still parses carries the server's own error text. With season 1, episode 3,
        // retry true, title "Heat" and year 1995 the query is
        // ?season=1&episode=3&retry=1&title=Heat&year=1995.
        try {
            val url = tokenUrl("api", "play", imdbId)
            if (season != null) url.addQueryParameter("season", season.toString())
            if (episode != null) url.addQueryParameter("episode", episode.toString())
            if (retry) url.addQueryParameter("retry", "1")
            if (title.isNotBlank()) url.addQueryParameter("title", title)
            // A year of 1900 or below, or null, is left out; 1900 itself is excluded.
            if (year != null && year > 1900) url.addQueryParameter("year", year.toString())
            val req = Request.Builder().url(url.build()).build()
            client.newCall(req).execute().use { resp ->
                val body = resp.body?.string() ?: return@withContext Result.Err("empty body", resp.code)
                val payload = try {
                    json.decodeFromString<PlayResponse>(body)
                } catch (e: Exception) {
                    // A parse failure is reported with the status instead of the exception text,
                    // so a non-JSON error page still yields a usable code.
                    return@withContext Result.Err("malformed response (HTTP ${resp.code})", resp.code)
                }
                // Only this path can set canQueue on an Err; all other Err values in this class
                // keep the default false.
                if (payload.ready) Result.Ok(payload)
                else Result.Err(payload.error ?: "not ready", resp.code, payload.canQueue)
            }
        } catch (e: Exception) {
            // Catches the missing-token exception from tokenUrl and network failures, both with
            // code -1.
            Result.Err(e.message ?: "play failed")
        }
    }

    /** Queue a server-side download. */
    suspend fun queueDownload(
        imdbId: String,
        season: Int? = null,
        episode: Int? = null,
    ): Result<QueueDownloadResponse> = withContext(Dispatchers.IO) {
        try {
            val url = tokenUrl("api", "queue-download", imdbId)
            if (season != null) url.addQueryParameter("season", season.toString())
            if (episode != null) url.addQueryParameter("episode", episode.toString())
            // A POST in OkHttp needs a body, so an empty one is sent; the identity of the item
            // travels entirely in the path and query.
            val req = Request.Builder().url(url.build())
                .post("".toRequestBody(jsonMedia))
                .build()
            client.newCall(req).execute().use { resp ->
                val body = resp.body?.string()
                    ?: return@withContext Result.Err("empty body", resp.code)
                val payload = try {
                    json.decodeFromString<QueueDownloadResponse>(body)
                } catch (e: Exception) {
                    return@withContext Result.Err("malformed response (HTTP ${resp.code})", resp.code)
                }
                // The payload's ok flag, not the HTTP status, decides success, the same pattern as
                // downloadStatus.
                if (payload.ok) Result.Ok(payload)
                else Result.Err(payload.error ?: "queue failed", resp.code)
            }
        } catch (e: Exception) {
            Result.Err(e.message ?: "queue failed")
        }
    }

    /** Status of a server-side download. */
    suspend fun downloadStatus(
        imdbId: String,
        season: Int? = null,
        episode: Int? = null,
    ): Result<DownloadStatusResponse> = withContext(Dispatchers.IO) {
        try {
            // Same path layout and optional season/episode parameters as queueDownload, but sent
            // as a GET.
            val url = tokenUrl("api", "download-status", imdbId)
            if (season != null) url.addQueryParameter("season", season.toString())
            if (episode != null) url.addQueryParameter("episode", episode.toString())
            val req = Request.Builder().url(url.build()).build()
            client.newCall(req).execute().use { resp ->
                val body = resp.body?.string()
                    ?: return@withContext Result.Err("empty body", resp.code)
                val payload = try {
                    json.decodeFromString<DownloadStatusResponse>(body)
                } catch (e: Exception) {
                    return@withContext Result.Err("malformed response (HTTP ${resp.code})", resp.code)
                }
                // An ok of false becomes Err with the server's error text, or "no status" when it
                // has none.
                if (payload.ok) Result.Ok(payload)
                else Result.Err(payload.error ?: "no status", resp.code)
            }
        } catch (e: Exception) {
            Result.Err(e.message ?: "status failed")
        }
    }

    // ── Search ──────────────────────────────────────────────────────────

    /** Run a server-side search for [query]. */
    suspend fun search(query: String): Result<List<MetaPreview>> = withContext(Dispatchers.IO) {
        try {
            // addQueryParameter percent-encodes the query, and an empty query is still sent as q=
            // with no value.
            val url = tokenUrl("api", "search").addQueryParameter("q", query).build()
            val req = Request.Builder().url(url).build()
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext Result.Err("HTTP ${resp.code}", resp.code)
                val body = resp.body?.string() ?: return@withContext Result.Err("empty body")
                Result.Ok(json.decodeFromString<SearchResponse>(body).metas)
            }
        } catch (e: Exception) {
            Result.Err(e.message ?: "search failed")
        }
    }

    // ── Cloud state sync ────────────────────────────────────────────────

    suspend fun fetchState(): Result<StateResponse> = withContext(Dispatchers.IO) {
        try {
            // Reads the whole synced state in one GET. setState and deleteState below address
            // single entries under the same api/state prefix.
            val url = tokenUrl("api", "state").build()
            val req = Request.Builder().url(url).build()
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext Result.Err("HTTP ${resp.code}", resp.code)
                val body = resp.body?.string() ?: return@withContext Result.Err("empty body")
                Result.Ok(json.decodeFromString<StateResponse>(body))
            }
        } catch (e: Exception) {
            Result.Err(e.message ?: "state fetch failed")
        }
    }

    /**
     * payloadJson is sent as is, without being checked as JSON, and a successful response body is
     * discarded.
     */
    suspend fun setState(kind: String, itemId: String, payloadJson: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // kind and itemId are each one path segment, so a slash inside either is
            // percent-encoded rather than adding a level.
            val url = tokenUrl("api", "state", kind, itemId).build()
            val req = Request.Builder().url(url)
                .post(payloadJson.toRequestBody(jsonMedia))
                .build()
            client.newCall(req).execute().use { resp ->
                if (resp.isSuccessful) Result.Ok(Unit)
                else Result.Err("HTTP ${resp.code}", resp.code)
            }
        } catch (e: Exception) {
            Result.Err(e.message ?: "state set failed")
        }
    }

    /**
     * Success needs only a 2xx status; the response body is ignored.
     */
    suspend fun deleteState(kind: String, itemId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val url = tokenUrl("api", "state", kind, itemId).build()
            val req = Request.Builder().url(url).delete().build()
            client.newCall(req).execute().use { resp ->
                if (resp.isSuccessful) Result.Ok(Unit)
                else Result.Err("HTTP ${resp.code}", resp.code)
            }
        } catch (e: Exception) {
            Result.Err(e.message ?: "state delete failed")
        }
    }

    /**
     * Generic JSON fetch under the active profile token.
     * Returns the raw response body on 2xx.
     */
    suspend fun rawJson(
        pathSegments: List<String>,
        queryParams: Map<String, String> = emptyMap(),
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            // Builds the token URL inline instead of through tokenUrl, so a missing token gives
            // Err with code 401 rather than a thrown exception turned into code -1.
            val url = baseUrl.toHttpUrl().newBuilder().apply {
                val token = tokenProvider()
                    ?: return@withContext Result.Err("not logged in", 401)
                addPathSegment(token)
                // Each list entry becomes exactly one encoded segment; an entry "a/b" is sent as
                // a%2Fb, not as two levels.
                pathSegments.forEach { addPathSegment(it) }
                for ((k, v) in queryParams) addQueryParameter(k, v)
            }.build()
            val req = Request.Builder().url(url).build()
            client.newCall(req).execute().use { resp ->
                val body = resp.body?.string() ?: return@withContext Result.Err("empty body")
                // On failure the server's body is appended to the message, for example "HTTP 403:
                // {...}".
                if (resp.isSuccessful) Result.Ok(body)
                else Result.Err("HTTP ${resp.code}: $body", resp.code)
            }
        } catch (e: Exception) {
            Result.Err(e.message ?: "request failed")
        }
    }

    /** Generic JSON POST under the active profile token. */
    suspend fun postJson(
        pathSegments: List<String>,
        payloadJson: String,
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            val url = baseUrl.toHttpUrl().newBuilder().apply {
                val token = tokenProvider()
                    ?: return@withContext Result.Err("not logged in", 401)
                addPathSegment(token)
                pathSegments.forEach { addPathSegment(it) }
            }.build()
            val req = Request.Builder().url(url)
                .post(payloadJson.toRequestBody(jsonMedia))
                .build()
            client.newCall(req).execute().use { resp ->
                val body = resp.body?.string() ?: ""
                if (resp.isSuccessful) Result.Ok(body)
                else Result.Err("HTTP ${resp.code}: $body", resp.code)
            }
        } catch (e: Exception) {
            Result.Err(e.message ?: "request failed")
        }
    }

    /**
     * Join a watch party by its id with this device. Throws on any failure, so callers report
     * the error themselves.
     */
    suspend fun joinParty(partyId: String, deviceId: String): JoinPartyResult {
        // Serializes {"partyId":...,"deviceId":...} through buildJsonObject, so quotes or
        // backslashes in the ids are escaped.
        val payload = buildJsonObject {
            put("partyId", partyId)
            put("deviceId", deviceId)
        }.toString()
        // An Err becomes IllegalStateException carrying postJson's message, and the HTTP code is
        // dropped. A body that doesn't decode as JoinPartyResult also throws.
        return when (val r = postJson(listOf("api", "party", "join"), payload)) {
            is Result.Ok -> json.decodeFromString<JoinPartyResult>(r.value)
            is Result.Err -> throw IllegalStateException(r.message)
        }
    }

    /** Current base URL. */
    val baseUrlPublic: String get() = baseUrl

    /** Current profile token. */
    val tokenPublic: String? get() = tokenProvider()

    // ── Auth-less endpoints (no token in path) ──────────────────────────

    private fun rootUrl(vararg pathSegments: String): HttpUrl.Builder {
        // Starts from baseUrl without a token; the root methods below call it with no arguments
        // and add their segments afterwards.
        val builder = baseUrl.toHttpUrl().newBuilder()
        pathSegments.forEach { builder.addPathSegment(it) }
        return builder
    }

    /** GET on a path directly under the base URL. */
    suspend fun getRoot(pathSegments: List<String>): Result<String> = withContext(Dispatchers.IO) {
        try {
            // Reaches {baseUrl}/{segments} with no token; cookies from cookieStore still go out
            // with the request.
            val builder = rootUrl()
            pathSegments.forEach { builder.addPathSegment(it) }
            val req = Request.Builder().url(builder.build()).build()
            client.newCall(req).execute().use { resp ->
                val body = resp.body?.string() ?: return@withContext Result.Err("empty body")
                if (resp.isSuccessful) Result.Ok(body)
                else Result.Err("HTTP ${resp.code}: $body", resp.code)
            }
        } catch (e: Exception) {
            Result.Err(e.message ?: "request failed")
        }
    }

    /** POST of a JSON payload to a path directly under the base URL. */
    suspend fun postRoot(pathSegments: List<String>, payloadJson: String): Result<String> =
        withContext(Dispatchers.IO) {
            try {
                // A missing response body becomes "", so a bodiless 2xx is Ok(""), the same as
                // postJson.
                val builder = rootUrl()
                pathSegments.forEach { builder.addPathSegment(it) }
                val req = Request.Builder().url(builder.build())
                    .post(payloadJson.toRequestBody(jsonMedia))
                    .build()
                client.newCall(req).execute().use { resp ->
                    val body = resp.body?.string() ?: ""
                    if (resp.isSuccessful) Result.Ok(body)
                    else Result.Err("HTTP ${resp.code}: $body", resp.code)
                }
            } catch (e: Exception) {
                Result.Err(e.message ?: "request failed")
            }
        }

    /** DELETE on a path directly under the base URL. */
    suspend fun deleteRoot(pathSegments: List<String>): Result<String> = withContext(Dispatchers.IO) {
        try {
            // Same body handling as postRoot: a missing body on a 2xx gives Ok("").
            val builder = rootUrl()
            pathSegments.forEach { builder.addPathSegment(it) }
            val req = Request.Builder().url(builder.build()).delete().build()
            client.newCall(req).execute().use { resp ->
                val body = resp.body?.string() ?: ""
                if (resp.isSuccessful) Result.Ok(body)
                else Result.Err("HTTP ${resp.code}: $body", resp.code)
            }
        } catch (e: Exception) {
            Result.Err(e.message ?: "request failed")
        }
    }

    /** Exchange a pairing code for a profile token. */
    suspend fun pairWithCode(code: String): Result<LoginSuccess> = withContext(Dispatchers.IO) {
        try {
            // The code is JSON-escaped by buildJsonObject before being posted to
            // auth/pair-with-code.
            val payload = buildJsonObject { put("code", code) }.toString()
            val req = Request.Builder().url(rootUrl("auth", "pair-with-code").build())
                .post(payload.toRequestBody(jsonMedia))
                .build()
            client.newCall(req).execute().use { resp ->
                val body = resp.body?.string() ?: return@withContext Result.Err("empty body", resp.code)
                // Error replies keep the body text in the message, so server-side reasons reach
                // the caller.
                if (!resp.isSuccessful) return@withContext Result.Err("HTTP ${resp.code}: $body", resp.code)
                // A body that isn't a JSON object makes jsonObject throw, and the outer catch
                // turns that into Err.
                val obj = json.parseToJsonElement(body).jsonObject
                // Both a missing "token" key and a JSON null map to the "no token" Err; a
                // non-primitive token throws and is caught below.
                val token = obj["token"]?.jsonPrimitive?.contentOrNull
                    ?: return@withContext Result.Err("no token in response", resp.code)
                // A missing user name becomes "", because no name was supplied by the caller here.
                val username = obj["username"]?.jsonPrimitive?.contentOrNull ?: ""
                Result.Ok(LoginSuccess(token, username))
            }
        } catch (e: Exception) {
            Result.Err(e.message ?: "pairing failed")
        }
    }

    /** Log in with a username and PIN. */
    suspend fun login(username: String, pin: String): Result<LoginSuccess> = withContext(Dispatchers.IO) {
        try {
            val payload = buildJsonObject {
                put("username", username)
                put("pin", pin)
            }.toString()
            val req = Request.Builder().url(rootUrl("auth", "login").build())
                .post(payload.toRequestBody(jsonMedia))
                .build()
            client.newCall(req).execute().use { resp ->
                val body = resp.body?.string() ?: return@withContext Result.Err("empty body", resp.code)
                if (!resp.isSuccessful) return@withContext Result.Err("HTTP ${resp.code}: $body", resp.code)
                val obj = json.parseToJsonElement(body).jsonObject
                val token = obj["token"]?.jsonPrimitive?.contentOrNull
                    ?: return@withContext Result.Err("no token in response", resp.code)
                // Falls back to the name the user typed when the server omits it.
                val name = obj["username"]?.jsonPrimitive?.contentOrNull ?: username
                Result.Ok(LoginSuccess(token, name))
            }
        } catch (e: Exception) {
            Result.Err(e.message ?: "login failed")
        }
    }

    // ── Auth helpers ────────────────────────────────────────────────────

    private fun tokenUrl(vararg pathSegments: String): HttpUrl.Builder {
        // Callers catch this exception and report it as Err with code -1. For a base URL whose
        // path is /srv, token "abc" and segments ("api", "meta", "tt1"), the result is
        // /srv/abc/api/meta/tt1.
        val token = tokenProvider()
            ?: throw IllegalStateException("not logged in")
        val builder = baseUrl.toHttpUrl().newBuilder()
        builder.addPathSegment(token)
        pathSegments.forEach { builder.addPathSegment(it) }
        return builder
    }

    /**
     * `out T` lets Err, which is a Result<Nothing>, stand in for any Result<T>. Err.code is the
     * HTTP status where one was seen and -1 otherwise, and canQueue is set only by resolveStream.
     */
    sealed class Result<out T> {
        data class Ok<T>(val value: T) : Result<T>()
        data class Err(
            val message: String,
            val code: Int = -1,
            val canQueue: Boolean = false,
        ) : Result<Nothing>()
    }

    /**
     * username may be an empty string when the server sends none during code pairing.
     */
    data class LoginSuccess(val token: String, val username: String)

}
