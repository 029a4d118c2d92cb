/*
 * This Compose dispose result blanks the popup trailer WebView and destroys it. The state value is
 * left unchanged.
 */
package app.streame.tv.ui.screens

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class TrailerPopupDisposable(private val webView: MutableState<WebView?>) :
    DisposableEffectResult {
    override fun dispose() {
        webView.value?.let {
            it.loadUrl("about:blank")
            it.destroy()
        }
    }
}
