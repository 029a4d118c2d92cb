package app.streame.tv.ui.screens

/**
 * Three browse tabs; declaration order gives ordinals 0 to 2.
 */
internal enum class BrowseTab {
    All,
    Movies,
    Series,
}
