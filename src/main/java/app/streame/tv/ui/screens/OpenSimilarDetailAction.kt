/*
 * Binds one similar-title entry to the open-detail callback, passing the entry's imdbId with the
 * fixed similarType.
 */
package app.streame.tv.ui.screens

import app.streame.tv.api.NextUpEntry

internal class OpenSimilarDetailAction(internal val onOpenDetail: (String, String) -> Unit, internal val entry: NextUpEntry, internal val similarType: String) : () -> Unit {
    override fun invoke() {
        onOpenDetail(entry.imdbId, similarType)
    }
}
