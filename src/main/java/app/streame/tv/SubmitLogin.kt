/*
 * Logs in with a user and PIN, then passes the username and token, or the error message, to the
 * matching callback.
 */
package app.streame.tv

import app.streame.tv.api.StreameApi

suspend fun MainActivity.submitLogin(
    user: String,
    pin: String,
    onLoginSuccess: (String, String) -> Unit,
    onLoginError: (String) -> Unit
) {
    when (val r = api.login(user, pin)) {
        is StreameApi.Result.Ok -> onLoginSuccess(r.value.username, r.value.token)
        is StreameApi.Result.Err -> onLoginError(r.message)
    }
}
