/*
 * Shows a titled horizontal row of live watch party cards inside a lazy list item, followed by a
 * fixed gap. Tapping a card passes that party's code, not its id, to the join callback.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.streame.tv.ui.theme.StreameColors

/** 🎉 Live Watch Parties horizontal row. */
@Composable
fun LazyItemScope.LiveWatchPartiesItem(liveParties: List<ActivePartySummary>, onJoinLiveParty: (String) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = "🎉 Live Watch Parties",
            color = StreameColors.text,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 18.dp, end = 18.dp, bottom = 10.dp),
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Keying by party id lets cards keep their state across list changes. Duplicate ids
            // would make the lazy row throw.
            items(liveParties.size, key = { liveParties[it].id }) { idx ->
                val party = liveParties[idx]
                // The lambda captures this card's party, so a click joins the party that was
                // shown.
                LivePartyCard(party, onClick = { onJoinLiveParty(party.code) })
            }
        }
    }
    // Adds a 20 dp height gap after the header and row as part of this item.
    Spacer(Modifier.height(20.dp))
}
