/*
 * Immutable set of eight boolean preferences; defaults enable safe search, daily shuffle, hiding
 * watched titles and autoplay.
 */
package app.streame.tv.api

data class AppSettings(
    val safeSearch: Boolean = true,
    val shuffleDaily: Boolean = true,
    val hideWatched: Boolean = true,
    val familyMode: Boolean = false,
    val autoplayNext: Boolean = true,
    val autoSkipIntro: Boolean = false,
    val autoSkipCredits: Boolean = false,
    val hoverTrailers: Boolean = false,
)
