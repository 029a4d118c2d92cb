/*
 * Tests StreameApi against a MockWebServer. It checks the request paths and bodies the client
 * sends and how answers map to Result.Ok and Result.Err. The token supplier reads the mutable
 * token field, so a test can set it to null to act signed out. The last test runs
 * PersistentCookieJar from four coroutines at once to check concurrent saves and loads.
 */
package app.streame.tv.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StreameApiTest {
    private val server = MockWebServer().apply { start() }
    private var token: String? = "tok"
    /**
     * The trailing slash is trimmed from the base URL, and the asserted paths begin with /tok, the
     * current token.
     */
    private val api = StreameApi(server.url("/").toString().trimEnd('/'), { token }, PersistentCookieJar())

    @After
    fun tearDown() = server.shutdown()

    private fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code).setBody(body)

    @Test
    fun catalogPagesUseSkipSegmentAndFollowRedirectsByHand() = runBlocking {
        // The first answer redirects, and the client's follow-up request for the Location path
        // shows as a second request.
        server.enqueue(MockResponse().setResponseCode(302).setHeader("Location", "/moved/page.json"))
        server.enqueue(json("""{"metas":[{"id":"tt1","type":"movie","name":"One","year":"2001-2003"}]}"""))
        val r = api.fetchCatalog("streame-discover-action", "movie", skip = 20)
        // A skip of 20 becomes a skip=20 segment before .json. Without skip, the catalog id itself
        // ends in .json.
        assertEquals("/tok/catalog/movie/streame-discover-action/skip=20.json", server.takeRequest().path)
        assertEquals("/moved/page.json", server.takeRequest().path)
        val metas = (r as StreameApi.Result.Ok).value
        // The year string 2001-2003 decodes to 2001.
        assertEquals(2001, metas.single().year)

        server.enqueue(json("{}"))
        // A body without metas decodes to an empty list, not an error.
        assertEquals(StreameApi.Result.Ok(emptyList<MetaPreview>()), api.fetchCatalog("streame-ready", "movie"))
        assertEquals("/tok/catalog/movie/streame-ready.json", server.takeRequest().path)
    }

    @Test
    fun redirectChainsStopAfterFiveHops() = runBlocking {
        // Five redirects to the same path yield a too-many-redirects error after exactly five
        // requests.
        repeat(5) { server.enqueue(MockResponse().setResponseCode(301).setHeader("Location", "/again")) }
        val r = api.fetchCatalog("streame-ready", "movie")
        assertEquals(StreameApi.Result.Err("too many redirects"), r)
        assertEquals(5, server.requestCount)
    }

    @Test
    fun missingTokenIs401WithoutTouchingTheNetwork() = runBlocking {
        token = null
        // With no token, both calls fail with code 401 and the server sees zero requests.
        assertEquals(401, (api.fetchCatalog("x", "movie") as StreameApi.Result.Err).code)
        assertEquals(401, (api.postJson(listOf("api", "x"), "{}") as StreameApi.Result.Err).code)
        assertEquals(0, server.requestCount)
    }

    @Test
    fun notReadyPlayCarriesCanQueueAndReadyPlayTheUrl() = runBlocking {
        server.enqueue(json("""{"ready":false,"error":"Not cached yet","canQueue":true}""", 404))
        val err = api.resolveStream("tt1", 1, 2, retry = true, title = "One", year = 1899) as StreameApi.Result.Err
        // A 404 with ready false keeps the server's message, the code and canQueue in the Err.
        assertEquals(StreameApi.Result.Err("Not cached yet", 404, canQueue = true), err)
        // Season, episode, retry=1 and title are sent, but year 1899 is absent, while year 2001
        // below does appear in the query.
        assertEquals("/tok/api/play/tt1?season=1&episode=2&retry=1&title=One", server.takeRequest().path)

        server.enqueue(json("""{"ready":true,"url":"http://s/x.wav"}"""))
        val ok = api.resolveStream("tt1", year = 2001) as StreameApi.Result.Ok
        assertEquals("http://s/x.wav", ok.value.url)
        assertEquals("/tok/api/play/tt1?year=2001", server.takeRequest().path)

        server.enqueue(json("oops", 500))
        // A body that is not JSON gives a message naming the HTTP status.
        assertEquals("malformed response (HTTP 500)", (api.resolveStream("tt1") as StreameApi.Result.Err).message)
    }

    @Test
    fun loginAndPairingReportServerErrors() = runBlocking {
        server.enqueue(json("""{"error":"Wrong PIN"}""", 401))
        val bad = api.login("anna", "9999") as StreameApi.Result.Err
        assertEquals(401, bad.code)
        // The server's error text must appear somewhere in the message.
        assertTrue(bad.message.contains("Wrong PIN"))
        // The login body is exactly the username and pin fields, in that order.
        assertEquals("""{"username":"anna","pin":"9999"}""", server.takeRequest().body.readUtf8())

        server.enqueue(json("""{"token":"t-1"}"""))
        // The answer carries only a token, which is paired with the username passed in.
        assertEquals(StreameApi.LoginSuccess("t-1", "anna"), (api.login("anna", "0000") as StreameApi.Result.Ok).value)

        server.enqueue(json("""{"username":"anna"}"""))
        // A 200 answer without a token is still an error.
        assertEquals("no token in response", (api.pairWithCode("123456") as StreameApi.Result.Err).message)
        server.enqueue(json("""{"error":"Invalid code"}""", 404))
        assertEquals(404, (api.pairWithCode("000000") as StreameApi.Result.Err).code)
    }

    @Test
    fun cookieJarSavesAndLoadsFromManyThreadsAtOnce() = runBlocking(Dispatchers.Default) {
        val jar = PersistentCookieJar()
        val url = "http://tv.test/".toHttpUrl()
        List(4) { n ->
            launch {
                // Each of the four coroutines runs 3000 save-and-load pairs, and the cookie names
                // cycle through c0 to c19.
                repeat(3000) { i ->
                    jar.saveFromResponse(url, listOf(Cookie.Builder().domain("tv.test").name("c${i % 20}").value("$n").build()))
                    jar.loadForRequest(url)
                }
            }
        }.joinAll()
        // Only 20 cookies remain, so a cookie saved with an existing name and domain replaces the
        // old one.
        assertEquals(20, jar.snapshot().size)
    }
}
