/*
 * Runs the search screen: Done in the field or a tap on a past query calls the local submit, which
 * starts api.search in the screen's coroutine scope. On success it filters the answer by the two
 * content settings, then sets results and shownQuery, stores the query in the history and reports
 * to onResults, in that order. The body picks one of six views from loading, error, query,
 * shownQuery and results, tested in that order, so a search in flight hides everything else. The
 * saved history is read once on open into a state cell that the history helpers are handed and
 * write into.
 */
package app.streame.tv.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.streame.tv.api.MetaPreview
import app.streame.tv.api.SettingsStore
import app.streame.tv.api.StreameApi
import app.streame.tv.api.TokenStore
import app.streame.tv.api.applyContentFilters
import app.streame.tv.ui.theme.StreameColors
import kotlinx.coroutines.launch

/**
 * Search (Route.Search). The field takes focus on open; Done searches, filters the results as the
 * home rows are filtered (safe search, family mode) and keeps the query in the history, which is
 * listed while the field is empty. Each search's query and results go to [onResults] (the home's
 * last-search row); [lastQuery] and [lastResults] bring them back when the screen reopens.
 */
@Composable
fun SearchScreen(
    api: StreameApi,
    onItemClick: (MetaPreview, String) -> Unit,
    onResults: (query: String, results: List<MetaPreview>) -> Unit,
    onBack: () -> Unit,
    lastQuery: String = "",
    lastResults: List<MetaPreview> = emptyList(),
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Only the typed text uses rememberSaveable, so it outlives a recreated activity; the other
    // cells start again from the parameters.
    var query by rememberSaveable { mutableStateOf(lastQuery) }
    // The query whose results are shown; null until a search has answered.
    var shownQuery by remember { mutableStateOf(lastQuery.ifBlank { null }) }
    // Starting from lastResults lets a reopened screen show the previous grid at once, because
    // shownQuery is non-null whenever lastQuery is not blank.
    var results by remember { mutableStateOf(lastResults) }
    // While true, this drops any further submit and, in the when below, wins over every other
    // view.
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Kept as a MutableState object rather than a delegate so the cell itself can be passed to
    // updateSearchHistory and clearSearchHistory.
    val history = remember { mutableStateOf(emptyList<String>()) }
    val fieldFocus = remember { FocusRequester() }

    BackHandler(onBack = onBack)
    // Keyed on Unit, so this runs once each time the screen enters composition. runCatching stops
    // a throwing focus request (a requester not yet attached throws) from ending the effect before
    // the history is read.
    LaunchedEffect(Unit) {
        runCatching { fieldFocus.requestFocus() }
        history.value = TokenStore.getSearchHistory(ctx)
    }

    // Trims before testing, so "  dune " searches "dune" and "   " does nothing.
    fun submit(rawQuery: String) {
        val text = rawQuery.trim()
        // A blank query or a search in flight is ignored.
        if (text.isEmpty() || loading) return
        // Set before the coroutine starts, so a second Done pressed before it runs still meets the
        // guard above.
        loading = true
        error = null
        // The job belongs to rememberCoroutineScope and is cancelled when the screen leaves
        // composition.
        scope.launch {
            when (val result = api.search(text)) {
                is StreameApi.Result.Ok -> {
                    // The settings are read on each search, so a changed toggle applies from the
                    // next search. Unset, safe search counts as on and family mode as off.
                    val found = applyContentFilters(
                        result.value,
                        safeSearch = SettingsStore.get(ctx, SettingsStore.K_SAFE_SEARCH, true),
                        familyMode = SettingsStore.get(ctx, SettingsStore.K_FAMILY_MODE, false),
                    )
                    // onResults gets the same filtered list the grid shows, not the raw answer.
                    results = found
                    shownQuery = text
                    updateSearchHistory(ctx, text, history)
                    onResults(text, found)
                }
                is StreameApi.Result.Err -> error = "Search failed: ${result.message}"
            }
            // Cleared after both branches. On Err the old results and shownQuery stay, but the
            // error view outranks them until the field is emptied or a new search starts.
            loading = false
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(StreameColors.bg)
            .padding(horizontal = 32.dp, vertical = 24.dp),
    ) {
        Text("Search", color = StreameColors.text, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(14.dp))
        StreameTextField(
            value = query,
            onValueChange = {
                query = it
                // Emptying the field brings the history back in place of the old results.
                if (it.isEmpty()) { shownQuery = null; error = null }
            },
            placeholder = "Search movies and series",
            modifier = Modifier.fillMaxWidth().focusRequester(fieldFocus),
            height = 48,
            onDone = { submit(query) },
        )
        Spacer(Modifier.height(18.dp))
        // Order matters. For example, with query "abc" typed but never searched and no lastQuery,
        // shownQuery is null, so nothing is drawn. With an empty query the history shows even if
        // results exist.
        when {
            loading -> Text("Searching…", color = StreameColors.textDim, fontSize = 14.sp)
            error != null -> Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(StreameColors.errorBg)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
            ) {
                Text(error ?: "", color = StreameColors.errorText, fontSize = 13.sp)
            }
            // Any empty field shows the history ahead of every result branch.
            query.isEmpty() -> SearchHistoryList(
                history = history.value,
                onPick = { query = it; submit(it) },
                onClear = { scope.launch { clearSearchHistory(ctx, history) } },
            )
            shownQuery == null -> Unit
            results.isEmpty() -> Text("No results for \"$shownQuery\".", color = StreameColors.textDim, fontSize = 14.sp)
            else -> {
                // One read of results, so the item count and the item lambdas refer to the same
                // list.
                val found = results
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(150.dp),
                    contentPadding = PaddingValues(bottom = 24.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // GridItemsDefaultContentType answers null for every item, so all cells share
                    // one content type.
                    items(
                        count = found.size,
                        contentType = GridItemsContentTypeOf(GridItemsDefaultContentType, found),
                    ) { GridItemsContent(found, onItemClick)(this, it) }
                }
            }
        }
    }
}

/** Recent searches, newest first; a tap searches again. Nothing is drawn when there are none. */
@Composable
private fun SearchHistoryList(history: List<String>, onPick: (String) -> Unit, onClear: () -> Unit) {
    if (history.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Recent searches",
                color = StreameColors.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            StreamePill("Clear history", onClear)
        }
        // key ties each row's remembered focus flag to its text rather than its position, so the
        // flag stays with its entry when the list changes.
        history.forEach { pastQuery -> key(pastQuery) {
            var focused by remember { mutableStateOf(false) }
            // onFocusChanged sits before clickable because it observes the focus target that
            // follows it in the chain. The focused row gets the accent fill and a 3dp border; the
            // others get bgElev and no visible border.
            Text(
                pastQuery,
                color = if (focused) StreameColors.onAccent else StreameColors.text,
                fontSize = 14.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (focused) StreameColors.accent else StreameColors.bgElev)
                    .border(if (focused) 3.dp else 0.dp, if (focused) StreameColors.accent else Color.Transparent, RoundedCornerShape(8.dp))
                    .onFocusChanged { focused = it.isFocused }
                    .clickable { onPick(pastQuery) }
                    .padding(horizontal = 14.dp, vertical = 10.dp),
            )
        } }
    }
}
