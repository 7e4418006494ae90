/*
 * Keeps http and https pages in the WebView and sends other schemes to the system as intents.
 * After each page load it sets an in_app cookie, hides app-download elements, reports a UI
 * language and stores the URL in refererState.
 */
package com.dalbevia

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

@Suppress("DEPRECATION")
internal class StreamingWebViewClient(
    private val context: Context,
    private val onLanguageDetected: (AppUiLanguage) -> Unit,
    private val refererState: MutableState<String?>
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return if (shouldOpenOutsideWebView(url)) {
            openExternalDeepLink(context, url.orEmpty())
            true
        } else {
            false
        }
    }

    /**
     * Both overloads apply the same rule, and returning true stops the WebView from loading the
     * URL itself.
     */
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
        view?.let { applyInAppCookie(it, url) }
        view?.let { hideWebsiteDownloadPrompts(it) }
        onLanguageDetected(resolveAppLanguage(url, view))
        refererState.value = url
        super.onPageFinished(view, url)
    }
}

/**
 * Null or blank URLs stay inside, while a tel: or intent: link, for example, goes outside.
 */
internal fun shouldOpenOutsideWebView(url: String?) =
    !url.isNullOrBlank() && Uri.parse(url).scheme !in setOf("http", "https")

internal fun openExternalDeepLink(context: Context, url: String) {
    try {
        // URI_INTENT_SCHEME turns intent: URIs into full intents, and a parse error or missing
        // handler is only logged.
        context.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME))
    } catch (e: Exception) {
        Log.w("StreamingWebViewClient", "Nothing opens $url", e)
    }
}

internal fun applyInAppCookie(view: WebView, url: String?) {
    // Falls back to the WebView's current URL, and sets nothing when both are null.
    CookieManager.getInstance().setCookie(url ?: view.url ?: return, "in_app=1")
}

internal fun hideWebsiteDownloadPrompts(view: WebView) = view.evaluateJavascript(
    "document.querySelectorAll('[id*=app-download],[class*=app-download]').forEach(e=>e.style.display='none')", null
)

/**
 * The first path segment decides: /en/live gives EN, /tc/ gives TC, and anything else or no path
 * gives SC.
 */
internal fun resolveAppLanguage(url: String?, view: WebView?) =
    when (Uri.parse(url ?: view?.url.orEmpty()).pathSegments.firstOrNull()) {
        "en" -> AppUiLanguage.EN
        "tc" -> AppUiLanguage.TC
        else -> AppUiLanguage.SC
    }
