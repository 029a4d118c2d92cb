/*
 * Inserts a fixed 6 dp vertical spacer as its own list item, so entries are separated evenly
 * without each one padding its own content.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object PartyListGap {
    @Composable
    fun invoke(item: LazyItemScope) {
        Spacer(Modifier.height(6.dp))
    }
}
