/*
 * Robolectric tests drive MainActivity through its controller. They reach the web view through its
 * shadow and the Compose dialog through the semantics nodes of captured view roots. Fields set up
 * a synchronous test WorkManager and a shadow notification manager before any lifecycle call, and
 * each test calls controller.setup itself at its own point. The helpers fire onPageFinished for a
 * path under HOME_URL or tap a labelled node, and both idle the main looper so Compose and posted
 * work settle before the asserts.
 */
package com.dalbevia

import android.app.NotificationManager
import android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions.OnClick
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The test WorkManager must be initialized before getInstance is called, here and in app code,
     * or getInstance fails.
     */
    private val work = WorkManagerTestInitHelper.initializeTestWorkManager(app).let { WorkManager.getInstance(app) }
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Registered before any activity exists, so every Compose root, including the dialog's window,
     * lands in the list.
     */
    private val roots = mutableListOf<ViewRootForTest>().also { ViewRootForTest.onViewCreatedCallback = it::add }
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private val activity = controller.get()
    /**
     * Builds a fresh shadow on every read and needs activity.webView to be non-null.
     */
    private val webView get() = shadowOf(activity.webView)

    // Also after each test: Compose's UI dispatcher stalls if a test leaves runnables queued.
    @After
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Fires the client's page-finished hook for HOME_URL plus the path, as a real load would.
     */
    private fun finishPage(path: String) = webView.webViewClient.onPageFinished(activity.webView, HOME_URL + path).also { idle() }

    private fun tap(label: String) {
        // Matches the label in brackets as it appears in the node's config text, so only an exact
        // text matches, then runs that node's click action.
        roots.flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }.first { "[$label]" in "${it.config}" }.config[OnClick].action!!()
        idle()
    }

    @Test
    fun startShowsTheSiteWithItsLinksPagesAndVideos() {
        controller.setup()
        assertEquals(HOME_URL, webView.lastLoadedUrl)
        // Exactly one hourly run is expected after setup.
        assertEquals(1, work.getWorkInfosForUniqueWork("app_notification_poll").get().size)
        val client = webView.webViewClient
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, HOME_URL))
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "intent://live#Intent;scheme=dalbevia;end"))
        assertEquals("dalbevia://live", shadowOf(activity).nextStartedActivity.dataString)
        finishPage("")
        assertEquals("in_app=1", CookieManager.getInstance().getCookie(HOME_URL))
        assertTrue("app-download" in webView.lastEvaluatedJavascript)
        val video = View(activity)
        var hidden = false
        // Kept in a variable because the shadow getter can't be used once destroy clears
        // activity.webView.
        val shadow = webView
        shadow.webChromeClient.onShowCustomView(video) { hidden = true }
        idle()
        // 0 and 1 are ActivityInfo's landscape and portrait constants.
        assertTrue(video.isAttachedToWindow && activity.requestedOrientation == 0)
        shadow.webChromeClient.onHideCustomView()
        assertTrue(hidden && activity.requestedOrientation == 1)
        controller.pause().stop().destroy()
        // Disposal is expected to destroy the web view and clear the field.
        assertTrue(shadow.wasDestroyCalled() && activity.webView == null)
    }

    @Test
    fun pollPostsTwoDueCampaignsWhoseTapOpensTheirUrl() {
        val now = System.currentTimeMillis()
        // Campaign 0 was posted an hour ago (3_600_000 ms) and campaign 1 just now.
        AppNotificationPrefs.setCampaignNotificationTimestamps(app, mapOf("0" to now - 3_600_000, "1" to now))
        // Four campaigns, with ids and titles 0 to 3, each pointing at HOME_URL plus its id.
        val campaigns = List(4) { """{"campaign_id":"$it","title":"$it","body":"","target_url":"$HOME_URL$it","repeat_every_hours":0}""" }
        // The property is set before the worker runs, and use stops the server once the worker
        // finishes.
        AppNotificationEndpointStub(mapOf("production" to campaigns)).use {
            System.setProperty("app.notification.endpoint", it.endpoint)
            // Calls doWork directly, without WorkManager scheduling.
            runBlocking { TestListenableWorkerBuilder<AppNotificationWorker>(app).build().doWork() }
        }
        // Expected: campaigns 0 and 2 are posted, in that order, while campaign 1, posted just
        // now, and campaign 3 are not.
        assertEquals(listOf("0", "2"), notifications.allNotifications.map { it.extras.getString("android.title") })
        // Exactly one backlog run is expected.
        assertEquals(1, work.getWorkInfosForUniqueWork("app_notification_backlog").get().size)
        // The activity starts only after polling, without a target extra, so it opens the home
        // page.
        controller.setup()
        finishPage("")
        // Replays a tap on the second notification, campaign 2, into the running activity.
        controller.newIntent(shadowOf(notifications.allNotifications[1].contentIntent).savedIntent)
        assertEquals(HOME_URL + "2", webView.lastLoadedUrl)
        // The referer is expected to be the home page that finished loading before the intent
        // arrived.
        assertEquals(mapOf("Referer" to HOME_URL), webView.lastAdditionalHttpHeaders)
    }

    @Test
    fun dialogButtonsTestPollAndCloseInTheDetectedLanguage() {
        // Marks the app debuggable so that the dialog is expected to show.
        app.applicationInfo.flags = app.applicationInfo.flags or FLAG_DEBUGGABLE
        controller.setup()
        tap("测试")
        // The test button posts one notification.
        assertEquals(1, notifications.size())
        // A tc/ page is expected to switch the labels to traditional Chinese, so the next tap
        // finds 立即輪詢.
        finishPage("tc/")
        tap("立即輪詢")
        // Two runs are tagged with the worker class name: the periodic one and this poll.
        assertEquals(2, work.getWorkInfosByTag(AppNotificationWorker::class.java.name).get().size)
        finishPage("en/")
        tap("Close")
        // Closing detaches the dialog's root, which is the last one created.
        assertFalse(roots.last().view.isAttachedToWindow)
    }
}
