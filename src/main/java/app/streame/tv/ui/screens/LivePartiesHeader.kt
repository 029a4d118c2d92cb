/*
 * Renders the heading over the live party list as one semibold 16 sp line, larger than the 15 sp
 * and 13 sp text in NoPartiesMessage. It adds 8 dp of bottom padding to separate it from the next
 * item.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.padding
import app.streame.tv.ui.theme.StreameColors

internal object LivePartiesHeader {
    @Composable
    fun invoke(item: LazyItemScope) {
        Text(
            "Live parties",
            modifier = Modifier.padding(bottom = 8.dp),
            color = StreameColors.text,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
