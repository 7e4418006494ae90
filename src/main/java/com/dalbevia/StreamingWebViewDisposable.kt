package com.dalbevia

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
    private val fullscreenCallbackDelegate: MutableState<WebChromeClient.CustomViewCallback?>,
    private val fullscreenViewDelegate: MutableState<View?>,
    private val webViewInstanceDelegate: MutableState<WebView?>
) : DisposableEffectResult {
    override fun dispose() {
        // The fullscreen callback is notified before the references are cleared, so custom
        // fullscreen content exits.
        fullscreenCallbackDelegate.value?.onCustomViewHidden()
        fullscreenViewDelegate.value = null
        fullscreenCallbackDelegate.value = null
        activity.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The WebView is destroyed first, then holders are told it is gone, and only then is the
        // reference dropped.
        webViewInstanceDelegate.value?.destroy()
        onWebViewReady(null)
        webViewInstanceDelegate.value = null
    }
}
