/*
 * Builds the two-line empty state for the party list: a semibold 15 sp title, then a dimmer 13 sp
 * hint on starting or joining a party, pushed down 6 dp. It takes a ColumnScope, so it has to be
 * called from a column's content, such as the Card in NoPartiesCard.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.streame.tv.ui.theme.StreameColors

internal object NoPartiesMessage {
    @Composable
    fun invoke(column: ColumnScope) {
        Text(
            "No live watch parties right now.",
            color = StreameColors.text,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            "To start one, open any movie or show and tap Watch Party. Anyone signed in to this account will see your party here and can tap Join.",
            modifier = Modifier.padding(top = 6.dp),
            color = StreameColors.textDim,
            fontSize = 13.sp
        )
    }
}
