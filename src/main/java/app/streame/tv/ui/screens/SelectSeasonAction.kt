package app.streame.tv.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectSeasonAction(internal val season: Int, internal val selectedSeason: MutableState<Int>) : () -> Unit {
    /**
     * Selects season by writing it into the shared selectedSeason state.
     */
    override fun invoke() {
        updateSelectedSeason(selectedSeason, season)
    }
}
