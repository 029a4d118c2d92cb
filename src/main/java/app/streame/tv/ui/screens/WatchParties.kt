package app.streame.tv.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.streame.tv.api.StreameApi
import app.streame.tv.api.TokenStore
import app.streame.tv.ui.theme.StreameColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * ignoreUnknownKeys lets extra fields in the live party answer be skipped rather than failing the
 * decode.
 */
private val partyJson = Json { ignoreUnknownKeys = true }

/** How often the waiting card asks the party's state whether the host plays yet. */
private const val PARTY_POLL_MS = 2_000L

/**
 * Watch parties (Route.WatchParty): the live parties with a Join button each, or the empty state.
 * Once joined, the waiting card counts the members until the host plays something; then
 * [onStartParty] opens the player as a guest at the host's title and position. Leave leaves.
 */
@Composable
fun WatchPartyScreen(
    api: StreameApi,
    onStartParty: (imdb: String, season: Int?, episode: Int?, name: String, type: String, positionSec: Int, partyId: String) -> Unit,
    onBack: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // This is null until produceState reads it. Until then the screen shows only its title and
    // messages.
    val deviceId by produceState<String?>(null) { value = TokenStore.deviceIdNow(ctx) }
    val activeParties = remember { mutableStateOf(emptyList<ActivePartySummary>()) }
    val listed = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    val msg = remember { mutableStateOf<String?>(null) }
    val partyId = remember { mutableStateOf<String?>(null) }
    val partyCode = remember { mutableStateOf<String?>(null) }
    val members = remember { mutableStateOf(emptyList<String>()) }

    BackHandler(onBack = onBack)
    // The live list loads on open and again after leaving a party.
    LaunchedEffect(partyId.value) {
        // No reload happens while in a party. When partyId returns to null the effect restarts and
        // fetches the list again.
        if (partyId.value != null) return@LaunchedEffect
        when (val r = api.rawJson(listOf("api", "party", "live"))) {
            is StreameApi.Result.Ok -> activeParties.value = parseLiveParties(r.value)
            is StreameApi.Result.Err -> err.value = "Couldn't load parties: ${r.message}"
        }
        // This is set after either answer. After an error with no parties loaded, the empty-state
        // card shows under the error.
        listed.value = true
    }
    // While in a party, its state is polled: the member count follows it, and the first state
    // with a current item opens the player. This also covers a join into a party already
    // playing, since the state carries the season and position that the join answer lacks.
    LaunchedEffect(partyId.value) {
        // Changing partyId cancels this loop at its delay and starts a new one for the new id, or
        // none when the id is null.
        val id = partyId.value ?: return@LaunchedEffect
        while (true) {
            // A failed request is skipped without a message and retried after the delay.
            val r = api.rawJson(listOf("api", "party", id, "state"))
            if (r is StreameApi.Result.Ok) {
                val state = partyJson.parseToJsonElement(r.value).jsonObject
                // The members list is replaced only when the state carries the field, and kept
                // otherwise.
                state["members"]?.let { memberJson -> members.value = memberJson.jsonArray.map { it.jsonPrimitive.content } }
                val nowPlaying = (state["currentItem"] as? JsonObject)?.let { parseNowPlaying(it.toString()) }
                if (nowPlaying != null) {
                    // toInt truncates a fractional position, so 83.9 becomes 83. An absent or
                    // non-numeric position starts at 0.
                    val pos = state["positionSec"]?.jsonPrimitive?.doubleOrNull?.toInt() ?: 0
                    onStartParty(nowPlaying.imdbId, nowPlaying.season, nowPlaying.episode, nowPlaying.name, nowPlaying.type, pos, id)
                    // Polling ends after the first start and runs again only when partyId changes.
                    break
                }
            }
            delay(PARTY_POLL_MS)
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(StreameColors.bg),
        contentPadding = PaddingValues(horizontal = 32.dp, vertical = 24.dp),
    ) {
        item {
            Text(
                "🎉 Watch Party", color = StreameColors.text, fontSize = 24.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 14.dp),
            )
            err.value?.let { PartyMessage(it, StreameColors.errorBg, StreameColors.errorText) }
            msg.value?.let { PartyMessage(it, StreameColors.bgElev2, StreameColors.accent) }
        }
        // Returning here stops adding items, so nothing past the title shows until the device id
        // is known.
        val devId = deviceId ?: return@LazyColumn
        if (partyId.value != null) {
            item { WaitingMembersItem(scope, api, devId, members, partyId, partyCode, msg)(this) }
        } else {
            item(content = WatchPartyListItems.livePartiesHeader)
            item(content = WatchPartyListItems.partyListGap)
            // Before the first answer, listed is false and the list is empty, so nothing shows
            // here yet instead of the empty card.
            if (listed.value && activeParties.value.isEmpty()) {
                item(content = WatchPartyListItems.noPartiesCard)
            } else {
                // The join itself only records the party; the state poll above starts playback.
                val partyItem = ActivePartyItem(
                    activeParties, scope, devId, api, { _, _, _, _, _, _, _ -> },
                    busy, err, msg, partyId, partyCode, members,
                )
                // Rows are keyed by party id so they keep their state when the list changes.
                // LazyColumn requires each key to be unique.
                items(activeParties.value.size, key = { activeParties.value[it].id }) { partyItem(this, it) }
            }
        }
    }
}

@Composable
private fun PartyMessage(text: String, bg: androidx.compose.ui.graphics.Color, fg: androidx.compose.ui.graphics.Color) {
    Text(
        text, color = fg, fontSize = 13.sp,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .padding(horizontal = 14.dp, vertical = 10.dp),
    )
}

/** The live parties as api/party/live answers them: a JSON array of [ActivePartySummary]. */
internal fun parseLiveParties(json: String): List<ActivePartySummary> =
    partyJson.decodeFromString<List<ActivePartySummary>>(json)

/**
 * A party's current item, `{"imdbId":…,"type":…,"season":…,"episode":…,"name":…}`. Season and
 * episode are null for a movie (-1, the extras' "none", reads as null too); anything that is not
 * such an object gives null.
 */
internal fun parseNowPlaying(json: String): NowPlaying? {
    // Malformed JSON or a non-object gives null instead of throwing.
    val o = runCatching { partyJson.parseToJsonElement(json).jsonObject }.getOrNull() ?: return null
    return NowPlaying(
        imdbId = o["imdbId"]?.jsonPrimitive?.contentOrNull ?: return null,
        type = o["type"]?.jsonPrimitive?.contentOrNull ?: "movie",
        season = o["season"]?.jsonPrimitive?.intOrNull?.takeIf { it >= 0 },
        episode = o["episode"]?.jsonPrimitive?.intOrNull?.takeIf { it >= 0 },
        name = o["name"]?.jsonPrimitive?.contentOrNull ?: "",
    )
}

/**
 * The line naming what a listed party plays: its own title, else TMDB's, else the kind and id;
 * a party with nothing yet says so.
 */
internal fun partyMediaDisplay(partyTitle: String?, mediaType: String?, mediaId: String?, tmdbMeta: String?): String =
    when {
        // Blank counts as absent. Title " ", no TMDB text, type "series" and id "42" give "Series
        // · 42". Any other type, null included, reads as Movie.
        !partyTitle.isNullOrBlank() -> partyTitle
        !tmdbMeta.isNullOrBlank() -> tmdbMeta
        !mediaId.isNullOrBlank() -> "${if (mediaType == "series") "Series" else "Movie"} · $mediaId"
        else -> "Nothing playing yet"
    }

/**
 * Leaves the joined party on the server by device id, then clears the party state whatever the
 * answer, as the home's leave does.
 */
internal fun leaveParty(
    scope: CoroutineScope,
    partyId: MutableState<String?>,
    api: StreameApi,
    deviceId: String,
    partyCode: MutableState<String?>,
    members: MutableState<List<String>>,
    msg: MutableState<String?>,
) {
    // Outside a party nothing is sent.
    val id = partyId.value ?: return
    scope.launch {
        // The state clears only after this request returns, so the list reload that follows runs
        // after the leave reached the server.
        api.postJson(listOf("api", "party", id, "leave"), """{"deviceId":${json(deviceId)}}""")
        partyId.value = null
        partyCode.value = null
        members.value = emptyList()
        msg.value = "Left party"
    }
}

/**
 * Runs [block] with [busy] set and [err] cleared; a failure goes to [onError]. busy is cleared
 * however it ends.
 */
internal fun CoroutineScope.launchAwaitGuarded(
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    onError: (Throwable?) -> Unit,
    block: suspend CoroutineScope.() -> Unit,
): Job = launch {
    // busy and err are set when the coroutine starts, not when this is called.
    busy.value = true
    err.value = null
    try {
        block()
    } catch (e: Exception) {
        // Only Exception is caught. CancellationException is one, so cancellation also reaches
        // onError.
        onError(e)
    } finally {
        // This runs after success, failure and cancellation alike.
        busy.value = false
    }
}

// The bodies of WatchPartyListItems' lambdas, held by the LivePartiesHeader, PartyListGap,
// NoPartiesMessage and NoPartiesCard objects.
internal val LivePartiesHeaderLambda: @Composable LazyItemScope.() -> Unit = { LivePartiesHeader.invoke(this) }
internal val PartyListGapLambda: @Composable LazyItemScope.() -> Unit = { PartyListGap.invoke(this) }
internal val NoPartiesMessageLambda: @Composable ColumnScope.() -> Unit = { NoPartiesMessage.invoke(this) }
internal val NoPartiesCardLambda: @Composable LazyItemScope.() -> Unit = { NoPartiesCard.invoke(this) }
