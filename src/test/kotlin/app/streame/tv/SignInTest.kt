/*
 * Drives the sign-in screen through the inherited launch, type, click and waitFor helpers, then
 * reads TokenStore to check what was saved. One test enters a wrong PIN, expects the server's
 * message and no token, then retries with the right PIN. The other switches between the pair-code
 * and username forms, signs in with a code taken from the server, and logs out through the user
 * chip.
 */
package app.streame.tv

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextClearance
import app.streame.tv.api.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Jobs 1 and 2: sign in with username + PIN, or with a pairing code; log out. */
class SignInTest : AppTest() {
    @Test
    fun wrongPinShowsTheServersErrorThenTheRightPinOpensHome() {
        launch()
        waitFor("Sign in with your username and PIN.")
        type(0, "anna")
        // With only the username typed, the button must still be disabled.
        waitFor("Sign in").assertIsNotEnabled()
        type(1, "9999")
        click("Sign in")
        waitFor("Wrong username or PIN", substring = true)
        assertNull(runBlocking { TokenStore.tokenNow(ctx) })

        // Clears the second editable node, the PIN field, so that afterwards it holds 0000 alone.
        compose.onAllNodes(hasSetTextAction())[1].performTextClearance()
        type(1, "0000")
        waitFor("Sign in").assertIsEnabled()
        click("Sign in")
        // Waiting for this home text is how the test tells that home opened.
        waitFor("Surprise me", substring = true)
        assertEquals("anna", runBlocking { TokenStore.usernameNow(ctx) })
    }

    @Test
    fun pairingCodeSignsInAndTheUserChipLogsOut() {
        launch()
        click("Use 6-digit pair code")
        waitFor("Enter the 6-digit code shown on your other Streame device.")
        click("Use username + PIN instead")
        waitFor("Sign in with your username and PIN.")
        click("Use 6-digit pair code")
        // The code is issued for anna, so the stored username must be anna afterwards.
        type(0, server.newPairingCode("anna"))
        click("Sign in")
        waitFor("Surprise me", substring = true)
        assertEquals("anna", runBlocking { TokenStore.usernameNow(ctx) })

        // Clicking the chip that shows the username logs out: the sign-in prompt returns and no
        // token is stored.
        click("anna", substring = true)
        waitFor("Sign in with your username and PIN.")
        assertNull(runBlocking { TokenStore.tokenNow(ctx) })
    }
}
