package app.streame.tv.api

/**
 * Server address used when no other base URL is given.
 */
const val DEFAULT_BASE_URL = "https://media-server.example"
