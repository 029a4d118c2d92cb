package app.streame.tv.api

import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * POST /login (form-encoded). A Location header containing fail=1 means the
 * credentials were wrong. Otherwise a 2xx or 3xx reply counts as success, and
 * the token and user name are read from the cookies stored by the client.
 */
internal class StreameApiLogin(
    private val api: StreameApi,
    private val username: String,
    private val pin: String,
) {
    /**
     * Any exception thrown inside, including a network failure from execute(), becomes an Err
     * without a code, so callers never see a thrown error from this call.
     */
    suspend operator fun invoke(): StreameApi.Result<StreameApi.LoginSuccess> = try {
        val form = FormBody.Builder()
            .add("username", username)
            .add("pin", pin)
            .build()

        val req = Request.Builder()
            .url(api.baseUrl.toHttpUrl().newBuilder().addPathSegment("login").build())
            .post(form)
            .build()

        api.client.newCall(req).execute().use { resp ->
            val location = resp.header("Location") ?: ""
            // Checked before the status code, since a wrong-credentials reply is itself a redirect
            // and would otherwise pass as success.
            if (location.contains("fail=1")) {
                return StreameApi.Result.Err("Wrong username or PIN", 401)
            }
            // Redirects count as success; the cookies are read from the cookie store.
            if (!resp.isSuccessful && resp.code !in 300..399) {
                return StreameApi.Result.Err("Login failed (${resp.code})", resp.code)
            }
            // Reads the whole cookie store, not this reply's headers, so a token left there from
            // an earlier session also satisfies the check below.
            val cookies = api.cookieStore.snapshot()
            val token = cookies.firstOrNull { it.name == "streame_token" }?.value
            // Falls back to the typed username when the server sets no user cookie.
            val user = cookies.firstOrNull { it.name == "streame_user" }?.value ?: username
            if (token.isNullOrBlank()) {
                return StreameApi.Result.Err("Server did not return token", 500)
            }
            StreameApi.Result.Ok(StreameApi.LoginSuccess(token, user))
        }
    } catch (e: Exception) {
        StreameApi.Result.Err(e.message ?: "Network error")
    }
}
