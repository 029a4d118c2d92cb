package app.streame.tv

import app.streame.tv.api.TokenStore

/**
 * Callers resume only after both values have been written.
 */
suspend fun MainActivity.saveSession(token: String, user: String) {
    // Persist the token and username.
    TokenStore.setToken(this, token)
    // The token is stored before the username, so a failure between the two leaves a token without
    // a username.
    TokenStore.setUsername(this, user)
    return Unit
}
