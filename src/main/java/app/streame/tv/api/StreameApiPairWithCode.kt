/*
 * Trades a pairing code for a profile token with a form POST to the pair path, using the
 * StreameApi client, so redirects aren't followed and reply cookies land in its cookie store. The
 * token is then read from that store, not from the body.
 */
package app.streame.tv.api

import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * POST /pair with a pairing code. Mirrors login: the token comes from the
 * streame_token cookie, and fail=1 in Location means a wrong or expired code.
 */
internal class StreameApiPairWithCode(
    private val code: String,
    private val api: StreameApi,
) {
    /**
     * execute blocks the current thread, and no dispatcher switch happens here.
     */
    suspend operator fun invoke(): StreameApi.Result<StreameApi.LoginSuccess> = try {
        val form = FormBody.Builder()
            .add("code", code)
            .build()
        val req = Request.Builder()
            .url(api.baseUrl.toHttpUrl().newBuilder().addPathSegment("pair").build())
            .post(form)
            .build()

        api.client.newCall(req).execute().use { resp ->
            val location = resp.header("Location") ?: ""
            // Checked before the status, so a failed redirect is reported as a 401.
            if (location.contains("fail=1")) {
                return StreameApi.Result.Err("Invalid or expired code", 401)
            }
            // A 302 without fail=1 counts as success; statuses such as 500 return their own code.
            if (!resp.isSuccessful && resp.code !in 300..399) {
                return StreameApi.Result.Err("Pair failed (${resp.code})", resp.code)
            }
            val cookies = api.cookieStore.snapshot()
            val token = cookies.firstOrNull { it.name == "streame_token" }?.value
            // Falls back to "", since no typed name exists.
            val user = cookies.firstOrNull { it.name == "streame_user" }?.value ?: ""
            if (token.isNullOrBlank()) {
                return StreameApi.Result.Err("Server did not return token", 500)
            }
            StreameApi.Result.Ok(StreameApi.LoginSuccess(token, user))
        }
    } catch (e: Exception) {
        StreameApi.Result.Err(e.message ?: "Network error")
    }
}
