package app.streame.tv.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import app.streame.tv.api.CatalogRow
import androidx.compose.runtime.Composer
import androidx.compose.runtime.snapshots.SnapshotStateMap

// Kotlin class for lambda expression in BrowseScreen.kt
class BrowseScreenLambda65(
    val firstList: List<*>,
    val profileId: String,
    val secondList: List<*>,
    val thirdList: List<*>,
    val fourthList: List<*>,
    val fifthList: List<*>,
    val party: ActiveParty,
    val sixthList: List<*>,
    val firstCallback: (String) -> Unit,
    val cwScrollState: LazyListState,
    val catalogById: SnapshotStateMap<String, CatalogRow>,
    val wideCategories: Set<String>,
    val railCategories: Set<String>,
    val unifiedCategories: List<String>,
    val jellyfinConnected: String,
    val seventhList: List<*>,
    val firstHandler: (String, String) -> Unit,
    val secondCallback: (String) -> Unit,
    val secondHandler: (String, String) -> Unit,
    val thirdHandler: (String, String) -> Unit,
    val firstAction: () -> Unit,
    val secondAction: () -> Unit,
    val thirdAction: () -> Unit,
    val fourthAction: () -> Unit,
    val fifthAction: () -> Unit,
    val sixthAction: () -> Unit,
    val seventhAction: () -> Unit,
    val thirdCallback: (String) -> Unit,
    val fourthCallback: (String) -> Unit,
    val firstSet: Set<*>,
    val eighthList: List<*>,
    val fifthCallback: (String) -> Unit,
    val sixthCallback: (String) -> Unit,
    val fourthHandler: (String, String) -> Unit,
    val firstFlags: Int,
    val secondFlags: Int,
    val thirdFlags: Int,
    val fourthFlags: Int,
    val fifthFlags: Int,
    val sixthFlags: Int,
) : Function2<Composer, Int, Unit> {
  /**
   * Invoked as a composable body. The Composer p1 and the Int p2 come from the runtime and are
   * passed through last, after the captured values.
   */
  override fun invoke(p1: Composer, p2: Int) {
    // The order of the forty captured values must track browseScreenItems' signature. Many share a
    // type, such as the List<*> lists, the () -> Unit actions and the six Int flags. A transposed
    // pair compiles silently and routes data, state or handlers to the wrong slot.
    browseScreenItems(
      firstList,
      profileId,
      secondList,
      thirdList,
      fourthList,
      fifthList,
      party,
      sixthList,
      firstCallback,
      cwScrollState,
      catalogById,
      wideCategories,
      railCategories,
      unifiedCategories,
      jellyfinConnected,
      seventhList,
      firstHandler,
      secondCallback,
      secondHandler,
      thirdHandler,
      firstAction,
      secondAction,
      thirdAction,
      fourthAction,
      fifthAction,
      sixthAction,
      seventhAction,
      thirdCallback,
      fourthCallback,
      firstSet,
      eighthList,
      fifthCallback,
      sixthCallback,
      fourthHandler,
      firstFlags,
      secondFlags,
      thirdFlags,
      fourthFlags,
      fifthFlags,
      sixthFlags,
      p1,
      p2)
  }
}
