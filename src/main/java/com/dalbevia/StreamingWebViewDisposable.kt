/*
 * Releases the streaming WebView and its fullscreen video state when the Compose effect that owns
 * it is disposed.
 */
package com.dalbevia

import android.content.pm.ActivityInfo
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

@Suppress("DEPRECATION")
internal class StreamingWebViewDisposable(
    private val activity: ComponentActivity,
    private val onWebViewReady: (WebView?) -> Unit,
    private val fullscreenCallback: MutableState<WebChromeClient.CustomViewCallback?>,
    private val fullscreenView: MutableState<View?>,
    private val webViewInstance: MutableState<WebView?>
) : DisposableEffectResult {
    override fun dispose() {
        // The chrome client is told the custom view is hidden before the references to it are
        // cleared.
        fullscreenCallback.value?.onCustomViewHidden()
        fullscreenView.value = null
        fullscreenCallback.value = null
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        webViewInstance.value?.destroy()
        // Callers learn through onWebViewReady(null) that the destroyed WebView can no longer be
        // used.
        onWebViewReady(null)
        webViewInstance.value = null
    }
}
