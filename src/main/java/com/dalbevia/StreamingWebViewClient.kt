package com.dalbevia

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

/**
 * The String-url overload of shouldOverrideUrlLoading is deprecated but still called on older
 * platform versions.
 */
@Suppress("DEPRECATION")
internal class StreamingWebViewClient(
    private val context: Context,
    private val onLanguageDetected: (AppUiLanguage) -> Unit,
    private val refererState: MutableState<String?>
) : WebViewClient() {
    /**
     * Returning true stops the WebView from loading the url itself. A null url is passed on as an
     * empty string.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return if (shouldOpenOutsideWebView(url)) {
            openExternalDeepLink(context, url.orEmpty())
            true
        } else {
            false
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString()
        return if (shouldOpenOutsideWebView(url)) {
            openExternalDeepLink(context, url.orEmpty())
            true
        } else {
            false
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // A null view skips the cookie and prompt steps, but the language and referer are still
        // updated.
        view?.let { applyInAppCookie(it, url) }
        view?.let { hideWebsiteDownloadPrompts(it) }
        onLanguageDetected(resolveAppLanguage(url, view))
        refererState.value = url
        super.onPageFinished(view, url)
    }
}
