/*
 * Checks the settings screen for a normal user and for admin. Settings opens from home by its
 * content description, and the Safe Search row shows it is up. show scrolls the first scrollable
 * list until a text appears, retrying while it loads. pill picks, among all nodes with a label,
 * the one whose vertical centre is nearest the user's name. homeTexts walks the home list index by
 * index and collects every text once the rows have loaded.
 */
package app.streame.tv

import androidx.compose.ui.semantics.SemanticsActions.OnClick
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import app.streame.tv.api.PersistentCookieJar
import app.streame.tv.api.SettingsStore
import app.streame.tv.api.StreameApi
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 10: settings toggles applied where they are read, profile administration, devices, About. */
class SettingsTest : AppTest() {
    /**
     * Login and the returned client use separate cookie jars.
     */
    private fun annaApi(): StreameApi = runBlocking {
        val t = (StreameApi(baseUrl, { null }, PersistentCookieJar()).login("anna", "0000") as StreameApi.Result.Ok).value.token
        StreameApi(baseUrl, { t }, PersistentCookieJar())
    }

    private fun openSettings() {
        waitFor("Search movies and series…")
        compose.onNodeWithContentDescription("Settings").performSemanticsAction(OnClick)
        waitFor("Safe Search")
    }

    /**
     * A getter, so each use finds the current first scrollable node.
     */
    private val list get() = compose.onAllNodes(hasScrollToIndexAction()).onFirst()

    /** Scrolls the screen's list until [text] shows (it may still be on its way). */
    private fun show(text: String, substring: Boolean = false) =
        waitUntil { runCatching { list.performScrollToNode(hasText(text, substring)) }.isSuccess }

    /** The [label] pill on the profile row of [user]. */
    private fun pill(user: String, label: String) {
        show(user)
        // The unmerged tree gives the name's own text node, whose centre is the row's y.
        val row = compose.onAllNodesWithText(user, useUnmergedTree = true).fetchSemanticsNodes().first().boundsInRoot.center.y
        // For example, with PIN buttons centred at y 100 and 180 and the name at 110, the one at
        // 100 is chosen.
        val id = compose.onAllNodesWithText(label).fetchSemanticsNodes().minBy { abs(it.boundsInRoot.center.y - row) }.id
        // Matching on the semantics id targets exactly that node.
        compose.onNode(SemanticsMatcher("node $id") { it.id == id }).performSemanticsAction(OnClick)
    }

    /** Every text of the home list, scrolled through from top to bottom once its rows have loaded. */
    private fun homeTexts(): Set<String> {
        val seen = HashSet<String>()
        var i = 0
        // Scrolls to index 0, 1, 2 and on until a scroll fails past the last item.
        while (runCatching { list.performScrollToIndex(i++) }.isSuccess) {
            waitUntil { "Loading…" !in screenTexts() }
            seen += screenTexts()
        }
        // Returns to the top for the steps that follow.
        list.performScrollToIndex(0)
        return seen
    }

    @Test
    fun togglesPersistAndFamilyModeTakesHorrorOffHomeAndSearch() {
        launch("anna")
        openSettings()
        click("Family Mode")
        click("Safe Search")
        // The defaults here are off for family mode and on for safe search, so this holds only
        // once both clicks have been saved.
        waitUntil {
            runBlocking { SettingsStore.get(ctx, SettingsStore.K_FAMILY_MODE, false) && !SettingsStore.get(ctx, SettingsStore.K_SAFE_SEARCH, true) }
        }
        compose.onNode(hasText("Family Mode") and hasText("On")).assertExists()
        show("Streame TV  ·  v1.0.0  ·  build 1")
        // The About line is last in the list. Once the users request has been made, a non-admin
        // must see no admin sections.
        waitUntil { "GET /api/users" in server.requests }
        assertTrue(gone("Profiles  ·  admin") && gone("Connected Devices  ·  admin"))

        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("Search movies and series…")
        val home = homeTexts()
        assertTrue("Drama" in home)
        // Comparing against an empty list puts any names that leaked through into the failure
        // message.
        assertEquals(emptyList<String>(), home.filter { it in setOf("Horror", "Thriller", "The Hollow Stairwell") })

        click("Search movies and series…")
        type(0, "Hollow")
        compose.onNode(hasSetTextAction()).performImeAction()
        // Search hides the horror title too.
        waitFor("No results for \"Hollow\".")
    }

    @Test
    fun adminCreatesAndEditsProfilesAndSeesTheDevices() {
        runBlocking {
            annaApi().apply {
                // Gives anna a watchlist item for Reset to clear, and a TV playing Quiet Harbour
                // at 65 of 5880 s for the devices section.
                setState("watchlist", "tt9100003", """{"name":"Quiet Harbour"}""")
                postJson(listOf("api", "remote", "state"),
                    """{"deviceId":"tv-1","name":"Living Room TV","isTV":true,"playing":true,"imdbId":"tt9100003","positionSec":65,"durationSec":5880}""")
            }
        }
        launch("admin", "1234")
        openSettings()
        show("milo")
        waitFor("kids mode")

        show("New profile name")
        type(0, "anna")
        click("Add")
        // anna already exists, so the server answers HTTP 409.
        show("Couldn't create: HTTP 409", substring = true)
        // Swaps the name in the first field, and the second field gets the PIN.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("zoe")
        type(1, "4321")
        click("Add")
        waitUntil { server.users["zoe"]?.pin == "4321" }
        show("Profile added.")
        show("zoe")

        pill("anna", "PIN")
        waitFor("New PIN for anna")
        // The PIN dialog's field has focus. 12 is too short, and the server keeps 0000.
        compose.onNode(hasSetTextAction() and isFocused()).performTextInput("12")
        click("Save")
        show("PIN must be 4+ chars.")
        assertEquals("0000", server.users["anna"]?.pin)
        show("New PIN for anna")
        compose.onNode(hasSetTextAction() and isFocused()).performTextReplacement("5678")
        click("Save")
        waitUntil { server.users["anna"]?.pin == "5678" }
        show("PIN updated for anna.")

        pill("anna", "Kids mode on")
        waitUntil { server.users["anna"]?.kidsMode == true }
        show("anna → kids mode on.")
        pill("anna", "Reset")
        waitUntil { server.stateOf("anna", "watchlist").isEmpty() }
        show("anna's data cleared.")
        pill("zoe", "Delete")
        waitUntil { "zoe" !in server.users }
        show("zoe removed.")

        show("1 device  ·  1 TV  ·  1 currently streaming")
        show("    · anna — 1 device")
        show("Living Room TV  ·  TV")
        // 65 s shows as 1:05 and 5880 s as 1:38:00.
        show("▶ Quiet Harbour  ·  1:05 / 1:38:00")
    }
}
