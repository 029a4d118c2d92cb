/*
 * Renders the profile creation form inside a lazy list: a name field on one row, then a PIN field
 * with an Add pill on the next. Pressing done on the name field and clicking Add run the same
 * create flow, which posts a JSON body to the users path, clears both fields on success and
 * reloads the user list. The creating flag is shared by both triggers: it gates starting a request
 * and switches the pill label while one runs. All form text, flags and messages live in
 * MutableState passed in by the caller, so the caller's UI sees each change.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.streame.tv.api.StreameApi
import app.streame.tv.api.UserSummary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** List item with the profile creation card, followed by a small gap. */
internal class SettingsSectionItem(
    private val loadingUsers: MutableState<Boolean>,
    private val errMsg: MutableState<String?>,
    private val creating: MutableState<Boolean>,
    private val newUser: MutableState<String>,
    private val newPin: MutableState<String>,
    private val scope: CoroutineScope,
    private val api: StreameApi,
    private val infoMsg: MutableState<String?>,
    private val users: MutableState<List<UserSummary>>,
    private val isAdminView: MutableState<Boolean>,
) {
    /**
     * Meant to be called from a lazy list item with that item's LazyItemScope; it emits the card
     * and then an 8 dp spacer as siblings.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
                                // Both rows below form the card's content; the spacer at the end
                                // sits outside the card.
                                SectionCard {
                                                // The first row holds only the name field, which
                                                // takes the whole width through its weight.
                                                Row(
                                                    modifier = Modifier.fillMaxWidth(),
                                                    horizontalArrangement =
                                                        Arrangement.spacedBy(8.dp),
                                                ) {
                                                    // The field shows newUser.value and each edit writes
                                                    // back to it, so the request built on done uses
                                                    // exactly the text on screen.
                                                    StreameTextField(
                                                        value = newUser.value,
                                                        onValueChange = { newUser.value = it },
                                                        placeholder = "New profile name",
                                                        modifier = Modifier.weight(1f),
                                                        height = 40,
                                                        onDone = {
                                                            if (newUser.value.isNotBlank() && !creating.value) {
                                                                // Reached only when the name is not blank or
                                                                // whitespace-only and creating is false; otherwise
                                                                // done does nothing.
                                                                scope.launch {
                                                                    // While true, the pill label reads "Adding…" and
                                                                    // both this guard and the pill's refuse to start
                                                                    // again.
                                                                    creating.value = true
                                                                    // Clears an earlier error so only this attempt's
                                                                    // outcome is shown.
                                                                    errMsg.value = null
                                                                    // For name guest and PIN 1234 the body is
                                                                    // {"username":X,"pin":Y}, where X and Y are what
                                                                    // json returns for each value; with a blank PIN it
                                                                    // is just {"username":X}.
                                                                    when (
                                                                        val r = api.postRoot(
                                                                            listOf("api", "users"),
                                                                            buildString {
                                                                                append("""{"username":""")
                                                                                append(json(newUser.value))
                                                                                // A whitespace-only PIN counts as blank, so the pin
                                                                                // key is left out instead of being sent empty.
                                                                                if (newPin.value.isNotBlank()) {
                                                                                    append(""","pin":""")
                                                                                    append(json(newPin.value))
                                                                                }
                                                                                append("""}""")
                                                                            },
                                                                        )
                                                                    ) {
                                                                        is StreameApi.Result.Ok -> {
                                                                            // The fields are emptied only on Ok; after an Err
                                                                            // the typed name and PIN stay for another attempt.
                                                                            newUser.value = ""
                                                                            newPin.value = ""
                                                                            infoMsg.value = "Profile" +
                                                                                " added."
                                                                            // Runs after the fields are cleared and the info
                                                                            // message is set, with the shared list, loading,
                                                                            // error and admin-view states.
                                                                            reloadUsers(scope, loadingUsers, errMsg, api, users, isAdminView)
                                                                        }
                                                                        is StreameApi.Result.Err ->
                                                                            errMsg.value =
                                                                                "Couldn't create: " +
                                                                                    r.message
                                                                    }
                                                                    // Reset after both branches, so an Err also frees
                                                                    // the guard and puts the label back to "Add".
                                                                    creating.value = false
                                                                }
                                                            }
                                                        },
                                                    )
                                                }
                                                // The second row pairs the PIN field with the Add
                                                // pill, the field taking the width the pill leaves.
                                                Row(
                                                    modifier = Modifier.fillMaxWidth(),
                                                    horizontalArrangement =
                                                        Arrangement.spacedBy(8.dp),
                                                ) {
                                                    // Its done action is empty, so pressing done on the
                                                    // PIN does not submit; the pill or the name field's
                                                    // done must be used.
                                                    StreameTextField(
                                                        value = newPin.value,
                                                        onValueChange = { newPin.value = it },
                                                        placeholder = "PIN (optional, 4-6 digits)",
                                                        modifier = Modifier.weight(1f),
                                                        height = 40,
                                                        onDone = {},
                                                    )
                                                    // The label follows creating, and the click runs the
                                                    // same guard, body and result handling as the name
                                                    // field's onDone, so a change to one flow needs the
                                                    // same change in the other.
                                                    StreamePill(
                                                        label = if (creating.value) "Adding…" else "Add",
                                                        onClick = {
                                                            if (newUser.value.isNotBlank() && !creating.value) {
                                                                // Launched only with a non-blank name and no
                                                                // creation under way; otherwise the click yields
                                                                // Unit and does nothing.
                                                                scope.launch {
                                                                    creating.value = true
                                                                    errMsg.value = null
                                                                    when (
                                                                        val r = api.postRoot(
                                                                            listOf("api", "users"),
                                                                            buildString {
                                                                                append("""{"username":""")
                                                                                append(json(newUser.value))
                                                                                // As above, a blank PIN drops the pin key, so a
                                                                                // profile can be created with a name alone.
                                                                                if (newPin.value.isNotBlank()) {
                                                                                    append(""","pin":""")
                                                                                    append(json(newPin.value))
                                                                                }
                                                                                append("""}""")
                                                                            },
                                                                        )
                                                                    ) {
                                                                        is StreameApi.Result.Ok -> {
                                                                            newUser.value = ""
                                                                            newPin.value = ""
                                                                            infoMsg.value = "Profile" +
                                                                                " added."
                                                                            reloadUsers(scope, loadingUsers, errMsg, api, users, isAdminView)
                                                                        }
                                                                        is StreameApi.Result.Err ->
                                                                            errMsg.value =
                                                                                "Couldn't create: " +
                                                                                    r.message
                                                                    }
                                                                    // Reset whatever the result, so the pill reads "Add"
                                                                    // again and accepts the next click.
                                                                    creating.value = false
                                                                }
                                                            } else Unit
                                                        },
                                                        primary = true,
                                                    )
                                                }
                                }
                                // The gap is emitted in the same item after the card, so it
                                // separates the card from the next list item.
                                Spacer(Modifier.height(8.dp))
    }
}
