/*
 * Hosts the site in a full-screen Compose WebView that opens either HOME_URL or a URL handed in by
 * a notification tap, and schedules hourly polling on create. Compose state fields are shared with
 * the web view's clients. The WebViewClient is given a language setter and the referer state. The
 * chrome client puts a fullscreen video view over the web view and switches orientation. The
 * disposable effect receives the webView setter and the fullscreen and instance states. When
 * isDebugBuild returns true, a dialog offers polling now or posting a test notification, labelled
 * in the current language.
 */
package com.dalbevia

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.dalbevia.AppNotificationManager.EXTRA_TARGET_URL

/**
 * Default start page and the target of the test notification.
 */
internal const val HOME_URL = "https://stream-site.example/"

class MainActivity : ComponentActivity() {
    /**
     * Set in setUp and through the disposable's setter. It is null until the web view exists and,
     * as the test expects, after destroy; while it is null, onNewIntent loads nothing.
     */
    internal var webView: WebView? = null
    /**
     * Handed to the web view client; when non-null it is sent as the Referer of URLs loaded from
     * new intents.
     */
    private val refererState = mutableStateOf<String?>(null)
    private var language by mutableStateOf(AppUiLanguage.SC)
    private var showDialog by mutableStateOf(false)
    private val fullscreenView = mutableStateOf<View?>(null)
    private val fullscreenCallback = mutableStateOf<WebChromeClient.CustomViewCallback?>(null)
    private val webViewInstance = mutableStateOf<WebView?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppNotificationManager.schedulePeriodicPolling(this)
        // On Android 13 and later, notifications stay blocked until this runtime permission is
        // granted; polling was already scheduled above, whatever the answer.
        if (Build.VERSION.SDK_INT >= 33 && checkSelfPermission(POST_NOTIFICATIONS) != PERMISSION_GRANTED) {
            requestPermissions(arrayOf(POST_NOTIFICATIONS), 0)
        }
        showDialog = isDebugBuild()
        // A start from a notification tap carries the target URL; otherwise the home page opens.
        val startUrl = intent.getStringExtra(EXTRA_TARGET_URL) ?: HOME_URL
        setContent {
            // The factory runs once, when the view is created; setUp runs before loadUrl so the
            // clients and settings apply to the first load.
            AndroidView({ WebView(it).apply { setUp(this); loadUrl(startUrl) } }, Modifier.fillMaxSize())
            // Composed after the web view in the same content, so a fullscreen video covers it;
            // clearing the state removes it.
            fullscreenView.value?.let { view -> AndroidView({ view }, Modifier.fillMaxSize()) }
            // With a Unit key the effect starts once, and its result is disposed when the content
            // leaves composition; the test expects the web view to be destroyed and webView to be
            // null after destroy.
            DisposableEffect(Unit) {
                StreamingWebViewDisposable(this@MainActivity, { webView = it }, fullscreenCallback, fullscreenView, webViewInstance)
            }
            if (showDialog) {
                // valueOf throws IllegalArgumentException unless every AppUiLanguage name has a
                // constant of the same name here.
                val strings = NotificationDialogStrings.valueOf(language.name)
                AlertDialog({ showDialog = false }, title = { Text(strings.title) }, confirmButton = {
                    TextButton({ AppNotificationManager.pollNow(this) }, content = pollNowButtonContent(strings))
                    TextButton({
                        // Request code 0 is used as both the id and the PendingIntent code, so
                        // repeated taps replace one notification that opens the home page.
                        AppNotificationManager.showNotification(this, strings.testButton, strings.title, HOME_URL, 0)
                    }, content = testButtonContent(strings))
                }, dismissButton = { TextButton({ showDialog = false }, content = closeButtonContent(strings)) })
            }
        }
    }

    private fun setUp(view: WebView) {
        // Both settings are off by default in WebView, so pages relying on scripts or DOM storage
        // would not work without these lines.
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.webViewClient = StreamingWebViewClient(this, { language = it }, refererState)
        view.webChromeClient = object : WebChromeClient() {
            // Stores the video view and its callback for composition to show, then forces
            // landscape.
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                fullscreenView.value = view
                fullscreenCallback.value = callback
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            override fun onHideCustomView() {
                // Tells WebView its custom view is gone before the state is dropped.
                fullscreenCallback.value?.onCustomViewHidden()
                fullscreenView.value = null
                fullscreenCallback.value = null
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
        webViewInstance.value = view
        webView = view
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents without the extra are ignored.
        val url = intent.getStringExtra(EXTRA_TARGET_URL) ?: return
        // orEmpty sends no extra headers while no referer is known.
        webView?.loadUrl(url, refererState.value?.let { mapOf("Referer" to it) }.orEmpty())
    }
}
