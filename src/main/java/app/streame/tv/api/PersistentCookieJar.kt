/*
 * Keeps OkHttp cookies in a map from cookie domain to a list. A new cookie replaces any cookie in
 * the same domain with the same name and path. Cookies arrive from responses or are planted
 * directly with a lifetime in seconds. On each request the jar collects cookies whose domain is
 * the request host or a parent of it, pruning expired ones as it goes.
 */
package app.streame.tv.api

import java.util.concurrent.ConcurrentHashMap
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/** OkHttp CookieJar that keeps cookies in memory, grouped by domain. */
class PersistentCookieJar : CookieJar {
    private val store = ConcurrentHashMap<String, MutableList<Cookie>>()

    @Synchronized
    fun add(cookie: Cookie) {
        val list = store.computeIfAbsent(cookie.domain) { mutableListOf() }
        list.removeAll { it.name == cookie.name && it.path == cookie.path }
        list.add(cookie)
    }

    /** Plants a cookie by value for the given host. */
    fun plant(host: String, name: String, value: String, ttlSec: Long, secure: Boolean = true,
              httpOnly: Boolean = false) {
        val builder = Cookie.Builder().domain(host).name(name).value(value).path("/")
            .expiresAt(System.currentTimeMillis() + ttlSec * 1000L)
        if (secure) builder.secure()
        if (httpOnly) builder.httpOnly()
        add(builder.build())
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookies.forEach { add(it) }
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        val out = mutableListOf<Cookie>()
        for ((domain, list) in store) {
            // Host "api.example.com" matches stored domain "example.com" through the suffix check,
            // but "badexample.com" does not, because of the leading dot.
            if (url.host != domain && !url.host.endsWith(".$domain")) continue
            list.removeAll { it.expiresAt < now }
            out += list.filter { it.matches(url) }
        }
        return out
    }

    @Synchronized
    fun snapshot(): List<Cookie> = store.values.flatten()
}
