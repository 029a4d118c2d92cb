/*
 * Packs the browse screen's data, row state and callbacks into an object that is itself a
 * parameterless composable function, so the whole screen body can be passed around as a value and
 * called like a composable lambda. Calling it passes its fields in a fixed order to
 * browseScreenItems, which builds the items. The listState, the catalogById snapshot map and the
 * tab state are shared references, so scroll position, catalog row updates and tab changes flow
 * through the same instances the caller holds. A fresh instance with new values is needed to show
 * new lists, because every field is a read-only val.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.streame.tv.api.Downloads
import app.streame.tv.api.MetaPreview
import app.streame.tv.api.StateRowItem

/**
 * There are 42 constructor fields, and invoke passes 36 of them on. Because firstFlags through
 * sixthFlags sit between onToggleWatched and tab, tab follows onToggleWatched directly in the
 * call. Keep that in mind when adding or moving a field: the constructor order and the argument
 * order no longer line up one to one. Fields such as onRemoveProgress, onToggleWatched and queue
 * exist only on this path, so changing their type or order means editing browseScreenItems'
 * signature to match.
 */
internal class BrowseScreenBody(
    val continueWatching: List<StateRowItem>,
    val username: String,
    val library: List<StateRowItem>,
    val watchAgain: List<StateRowItem>,
    val madeForYou: List<MetaPreview>,
    val lastSearchResults: List<MetaPreview>,
    val party: ActiveParty?,
    val liveParties: List<ActivePartySummary>,
    val onJoinParty: (String) -> Unit,
    val listState: LazyListState,
    val catalogById: SnapshotStateMap<String, BrowseRowState>,
    val wideCategories: Set<String>,
    val railCategories: Set<String>,
    val unifiedCategories: List<String>,
    val jellyfinConnected: String,
    val hero: List<MetaPreview>,
    val onItemClick: (MetaPreview, String) -> Unit,
    val onLoadMore: (String) -> Unit,
    val onToggleWatchlist: (MetaPreview, String) -> Unit,
    val onToggleQueue: (MetaPreview, String) -> Unit,
    val onOpenParty: () -> Unit,
    val onJellyfin: () -> Unit,
    val onOpenSearch: () -> Unit,
    val onOpenSettings: () -> Unit,
    val onLogout: () -> Unit,
    val onSurprise: () -> Unit,
    val onOpenQueue: () -> Unit,
    val onPlay: (StateRowItem) -> Unit,
    val onRemoveProgress: (StateRowItem) -> Unit,
    val watchedIds: Set<String>,
    val queue: List<StateRowItem>,
    val onPlayDownload: (Downloads.Entry) -> Unit,
    val onOpenLibrary: (String) -> Unit,
    val onToggleWatched: (MetaPreview, String) -> Unit,
    val firstFlags: Int,
    val secondFlags: Int,
    val thirdFlags: Int,
    val fourthFlags: Int,
    val fifthFlags: Int,
    val sixthFlags: Int,
    val tab: MutableState<BrowseTab>,
    val lastSearchQuery: String,
) : @Composable () -> Unit {
  /**
   * Invoked as a composable body. The six Int flags are not read, as Compose tracks changes
   * itself.
   */
  @Composable
  override fun invoke() {
    // The order of the captured values must track browseScreenItems' signature. Many share a
    // type, such as the lists and the () -> Unit actions. A transposed pair compiles silently and
    // routes data, state or handlers to the wrong slot.
    browseScreenItems(
      continueWatching,
      username,
      library,
      watchAgain,
      madeForYou,
      lastSearchResults,
      party,
      liveParties,
      onJoinParty,
      listState,
      catalogById,
      wideCategories,
      railCategories,
      unifiedCategories,
      jellyfinConnected,
      hero,
      onItemClick,
      onLoadMore,
      onToggleWatchlist,
      onToggleQueue,
      onOpenParty,
      onJellyfin,
      onOpenSearch,
      onOpenSettings,
      onLogout,
      onSurprise,
      onOpenQueue,
      onPlay,
      onRemoveProgress,
      watchedIds,
      queue,
      onPlayDownload,
      onOpenLibrary,
      onToggleWatched,
      tab,
      lastSearchQuery)
  }
}
