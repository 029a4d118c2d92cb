/*
 * Holds every value and callback the browse list needs and turns them into a lazy-list content
 * block, so a single object can be handed to a lazy list in place of a lambda. When the list runs
 * the block with its scope, each field goes straight to browseScreenContent. The tab,
 * pendingDismiss and contextMenu states and the rowScrollStates map are shared references, so
 * writes the content makes through them reach every other holder of the same instances.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.streame.tv.api.Downloads
import app.streame.tv.api.MetaPreview
import app.streame.tv.api.StateRowItem

/**
 * Every field is a read-only val holding the reference it was given, with no copy made. The
 * content therefore sees the lists, sets and state objects exactly as the caller built them.
 */
internal class BrowseListContent(
    val continueWatching: List<StateRowItem>,
    val library: List<StateRowItem>,
    val party: ActiveParty?,
    val hero: List<MetaPreview>,
    val liveParties: List<ActivePartySummary>,
    val username: String,
    val watchAgain: List<StateRowItem>,
    val madeForYou: List<MetaPreview>,
    val lastSearchResults: List<MetaPreview>,
    val visibleRows: List<BrowseRowState>,
    val downloads: List<Downloads.Entry>,
    val lastSearchQuery: String,
    val onOpenParty: () -> Unit,
    val onJellyfin: () -> Unit,
    val onOpenSearch: () -> Unit,
    val tab: MutableState<BrowseTab>,
    val onOpenLibrary: (String) -> Unit,
    val onItemClick: (MetaPreview, String) -> Unit,
    val onOpenSettings: () -> Unit,
    val onLogout: () -> Unit,
    val onSurprise: () -> Unit,
    val onJoinParty: (String) -> Unit,
    val onPlayDownload: (Downloads.Entry) -> Unit,
    val rowScrollStates: SnapshotStateMap<String, LazyListState>,
    val onPlay: (StateRowItem) -> Unit,
    val watchlistIds: Set<String>,
    val onToggleWatchlist: (MetaPreview, String) -> Unit,
    val pendingDismiss: MutableState<StateRowItem?>,
    val queueIds: Set<String>,
    val onToggleQueue: (MetaPreview, String) -> Unit,
    val watchedIds: Set<String>,
    val contextMenu: MutableState<Pair<MetaPreview, String>?>,
    val onLoadMore: (String) -> Unit,
    val onOpenQueue: () -> Unit,
) : Function1<LazyListScope, Unit> {
  /**
   * Runs as the content block of a lazy list, so the receiver [scope] is passed last and every
   * captured value is handed on unchanged. Each invocation calls browseScreenContent again with
   * the captured values, and nothing is cached between calls.
   */
  override fun invoke(scope: LazyListScope) {
    // Arguments are positional and must follow browseScreenContent's parameter order. Several run
    // in same-typed groups, such as continueWatching, library and watchAgain as
    // List<StateRowItem>, or watchlistIds, queueIds and watchedIds as Set<String>, so a swap
    // inside a group still compiles.
    browseScreenContent(
      continueWatching,
      library,
      party,
      hero,
      liveParties,
      username,
      watchAgain,
      madeForYou,
      lastSearchResults,
      visibleRows,
      downloads,
      lastSearchQuery,
      onOpenParty,
      onJellyfin,
      onOpenSearch,
      tab,
      onOpenLibrary,
      onItemClick,
      onOpenSettings,
      onLogout,
      onSurprise,
      onJoinParty,
      onPlayDownload,
      rowScrollStates,
      onPlay,
      watchlistIds,
      onToggleWatchlist,
      pendingDismiss,
      queueIds,
      onToggleQueue,
      watchedIds,
      contextMenu,
      onLoadMore,
      onOpenQueue,
      scope)
  }
}
