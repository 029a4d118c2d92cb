/*
 * Draws the All, Movies and Series tab pills in one row inside a lazy list item. The selected tab
 * is held in a MutableState the caller owns. Tapping a pill writes that state, which recomposes
 * the row with the new pill highlighted.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** All | Movies | Series tab row. */
@Composable
internal fun LazyItemScope.BrowseTabRowItem(tab: MutableState<BrowseTab>) {
    // Delegating to the passed state sends the click lambdas' writes straight to the caller's
    // state, so anything else reading it sees the change too.
    var selectedTab by tab
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each pill compares against a distinct tab, so at most one is shown as selected at a
        // time.
        TabPill("All", selectedTab == BrowseTab.All) { selectedTab = BrowseTab.All }
        TabPill("Movies", selectedTab == BrowseTab.Movies) { selectedTab = BrowseTab.Movies }
        TabPill("Series", selectedTab == BrowseTab.Series) { selectedTab = BrowseTab.Series }
    }
}
