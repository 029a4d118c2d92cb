package app.streame.tv

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.streame.tv.api.OfflineProgressStore
import app.streame.tv.api.PersistentCookieJar
import app.streame.tv.api.StreameApi
import app.streame.tv.api.SettingsStore
import app.streame.tv.api.TokenStore
import app.streame.tv.api.dataStore
import app.streame.tv.stubs.StubServer
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Base of the tests that drive the real MainActivity against the stub server: a fresh server and
 * an empty preferences store per test, the app launched with `baseUrl` pointing at the server.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * JUnit makes a new instance for each test method, so every test gets its own server.
     */
    val server = StubServer()
    lateinit var baseUrl: String
    var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun startServer() {
        baseUrl = server.start()
        // Empties the preferences store, so no token, username or setting from an earlier test is
        // still there.
        runBlocking { ctx.dataStore.edit { it.clear() } }
        // Offline progress is not cleared with the store above, so each pending entry is removed
        // by its id.
        OfflineProgressStore.pending(ctx).forEach { OfflineProgressStore.remove(ctx, it.getString("imdbId")) }
    }

    /** Players a test built itself; closed after it, before the server stops. */
    val players = mutableListOf<ActivityController<PlayerActivity>>()

    @After
    fun stopServer() {
        // The activity closes first, then the players, then the server, so no screen is still
        // calling a stopped server.
        scenario?.close().also { scenario = null }
        // Players a test already destroyed are skipped. runCatching keeps one failing teardown
        // from stopping the others and the server stop.
        players.filter { !it.get().isDestroyed }.forEach { runCatching { it.pause().stop().destroy() } }
        // Runs main-thread work the teardown queued while the server is still up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        server.stop()
    }

    /** Signs [user] in through the server's own sign-in and stores the session, as the app does. */
    fun signIn(user: String, pin: String = "0000") = runBlocking {
        // The provider gives no token, because sign-in is the call that obtains one.
        val api = StreameApi(baseUrl, { null }, PersistentCookieJar())
        // A failed sign-in is not an Ok, so the cast throws and the test fails here.
        val ok = api.login(user, pin) as StreameApi.Result.Ok
        TokenStore.setToken(ctx, ok.value.token)
        TokenStore.setUsername(ctx, ok.value.username)
    }

    /** The server API as the signed-in user. */
    fun userApi() = StreameApi(baseUrl, { runBlocking { TokenStore.tokenNow(ctx) } }, PersistentCookieJar())

    /** Launches MainActivity, signed in as [user] when given. */
    fun launch(user: String? = null, pin: String = "0000"): ActivityScenario<MainActivity> {
        if (user != null) signIn(user, pin)
        val intent = Intent(ctx, MainActivity::class.java).putExtra("baseUrl", baseUrl)
        return ActivityScenario.launch<MainActivity>(intent).also { scenario = it }
    }

    /**
     * onActivity runs the block synchronously on the main thread, so out is set when it returns. T
     * may be nullable, hence the cast rather than !!.
     */
    fun <T> activity(block: (MainActivity) -> T): T {
        var out: T? = null
        scenario!!.onActivity { out = block(it) }
        @Suppress("UNCHECKED_CAST")
        return out as T
    }

    fun setting(key: androidx.datastore.preferences.core.Preferences.Key<Boolean>, value: Boolean) =
        runBlocking { SettingsStore.set(ctx, key, value) }

    /** Every text on screen, in tree order. */
    fun screenTexts(): List<String> = compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes()
        .flatMap { root -> generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten() }
        .flatMap { it.config.getOrElse(androidx.compose.ui.semantics.SemanticsProperties.Text) { emptyList() } }
        .map { it.text }

    /**
     * Searches the unmerged tree, so text inside a merged node such as a button is found. Returns
     * the match from the merged tree, so actions reach the clickable node.
     */
    fun waitFor(text: String, substring: Boolean = false, timeoutMs: Long = 15_000): SemanticsNodeInteraction {
        try {
            compose.waitUntil(timeoutMs) {
                compose.onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (e: androidx.compose.ui.test.ComposeTimeoutException) {
            // On timeout, the message lists what the screen shows and the last four server
            // requests.
            throw AssertionError("\"$text\" not on screen; it shows: ${screenTexts()}; last requests: ${server.requests.takeLast(4)}", e)
        }
        return compose.onAllNodesWithText(text, substring = substring).onFirst()
    }

    /** Scrolls the screen's (first) scrollable list until [text] is composed. */
    fun scrollTo(text: String) {
        // Lists can appear only after their data loads, so this waits for a scrollable node first.
        waitUntil { compose.onAllNodes(androidx.compose.ui.test.hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(androidx.compose.ui.test.hasScrollToNodeAction()).onFirst()
            .performScrollToNode(hasText(text, substring = true))
    }

    /** Waits for [value] to be non-null and not false, moving Robolectric's clock (ExoPlayer runs on it). */
    fun <T> until(timeoutMs: Long = 20_000, value: () -> T?): T {
        var v: T? = null
        // Each pass moves the paused clock 50 ms. A false result counts like null, so Boolean
        // conditions work as well.
        waitUntil(timeoutMs) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); v = value(); v != null && v != false }
        return v!!
    }

    /**
     * Waits for [condition] while the main looper runs what is due, as Android's main thread does;
     * the rule's own waitUntil leaves Robolectric's paused looper still, so a Dispatchers.Main step
     * (MainActivity's start-up) that resumes after the launch would wait until the timeout.
     */
    fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) =
        compose.waitUntil(timeoutMs) { shadowOf(android.os.Looper.getMainLooper()).idle(); condition() }

    /** Presses the control showing [text], as the remote's OK button does on the focused control. */
    fun click(text: String, substring: Boolean = false) =
        waitFor(text, substring).performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnClick)

    fun type(fieldIndex: Int, text: String) {
        // Waits until there are more than fieldIndex text fields, so the index below exists.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > fieldIndex }
        compose.onAllNodes(hasSetTextAction())[fieldIndex].performTextInput(text)
    }

    /**
     * Checks once, without waiting; it is true at once when the text was never shown.
     */
    fun gone(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()

    /** The activity the app started last (the player, after a play). */
    fun startedActivity(): Intent? {
        var next: Intent? = null
        // Peeking leaves the intent recorded, so later calls can still see it. The result is null
        // when no scenario is running.
        scenario?.onActivity { next = shadowOf(it).peekNextStartedActivity() }
        return next
    }
}
