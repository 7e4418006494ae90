package com.dalbevia

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebView

internal fun shouldOpenOutsideWebView(url: String?) =
    !url.isNullOrBlank() && Uri.parse(url).scheme !in setOf("http", "https")

internal fun openExternalDeepLink(context: Context, url: String) {
    try {
        context.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME))
    } catch (e: Exception) {
        Log.w("StreamingWebViewClient", "Nothing opens $url", e)
    }
}

internal fun applyInAppCookie(view: WebView, url: String?) {
    CookieManager.getInstance().setCookie(url ?: view.url ?: return, "in_app=1")
}

internal fun hideWebsiteDownloadPrompts(view: WebView) = view.evaluateJavascript(
    "document.querySelectorAll('[id*=app-download],[class*=app-download]').forEach(e=>e.style.display='none')", null
)

internal fun resolveAppLanguage(url: String?, view: WebView?) =
    when (Uri.parse(url ?: view?.url.orEmpty()).pathSegments.firstOrNull()) {
        "en" -> AppUiLanguage.EN
        "tc" -> AppUiLanguage.TC
        else -> AppUiLanguage.SC
    }
