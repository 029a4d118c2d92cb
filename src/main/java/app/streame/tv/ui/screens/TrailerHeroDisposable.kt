/*
 * This Compose dispose result blanks the hero trailer WebView and destroys it. It then sets the
 * shared state to null, so later reads see no view.
 */
package app.streame.tv.ui.screens

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class TrailerHeroDisposable(private val webView: MutableState<WebView?>) :
    DisposableEffectResult {
    override fun dispose() {
        webView.value?.let {
            it.loadUrl("about:blank")
            it.destroy()
        }
        webView.value = null
    }
}
