/*
 * Robolectric tests of the app's native modules and its Bugsnag setup, each with a fresh
 * ReactNativeTestSupport. They check the intent that openUrlInBrowser starts and how its promise
 * settles. They also check that Rating only logs when Play Services is missing, and what Bugsnag
 * attaches to a report.
 */
package com.torratra

import android.content.Intent
import android.net.Uri
import com.bugsnag.android.Bugsnag
import com.bugsnag.android.Event
import com.facebook.react.bridge.PromiseImpl
import com.torratra.rating.RatingModule
import com.torratra.utils.UtilModule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class NativeModulesTest {
  private val react = ReactNativeTestSupport()

  @Test
  fun openUrlInBrowserStartsABrowserForTheUrlAndResolves() {
    var resolved: List<Any?>? = null
    // PromiseImpl passes the resolved value to the callback as a one-element argument array, so
    // listOf(null) means the promise resolved with null.
    react.module<UtilModule>("Util").openUrlInBrowser("https://example.com/a?b=1", PromiseImpl({ resolved = it.toList() }, null))

    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, intent.action)
    assertEquals(Uri.parse("https://example.com/a?b=1"), intent.data)
    // Only the new-task bit is compared, since other flags may be set; the start is read from the
    // application's shadow, and a start made outside an activity needs that flag.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    // The selector limits resolution to apps that browse http URLs, so a browser handles the link
    // rather than any app that claims this URL.
    assertEquals(Intent.ACTION_VIEW, intent.selector!!.action)
    assertEquals(setOf(Intent.CATEGORY_BROWSABLE), intent.selector!!.categories)
    assertEquals("http", intent.selector!!.scheme)
    assertEquals(listOf(null), resolved)
  }

  @Test
  fun openUrlInBrowserWithNoBrowserRejects() {
    var settled: String? = null
    // With activity checks on, startActivity throws when nothing resolves the intent, and no
    // browser is installed here.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
    react.module<UtilModule>("Util").openUrlInBrowser("https://example.com", PromiseImpl({ settled = "resolved" }, { settled = "rejected" }))
    assertEquals("rejected", settled)
  }

  @Test
  fun ratingWithoutPlayServicesOnlyLogs() {
    react.module<RatingModule>("Rating").show()
    // Robolectric has no Play Services, so the module writes one message, "false", under this tag
    // and shows no rating flow.
    assertEquals(listOf("false"), ShadowLog.getLogsForTag("isPlayServicesAvailable").map { it.msg })
  }

  /** With stubs/bugsnag-receiver.py running, the report reaches it too. */
  @Test
  fun bugsnagReportsCarryTheAppsSettings() {
    var report: Event? = null
    // The callback keeps the Event for checking, and returning true lets the report go ahead.
    Bugsnag.notify(RuntimeException("test")) { report = it; true }
    // These values come from the configuration applied when MainApplication started, not from the
    // exception.
    assertEquals("production", report!!.app.releaseStage)
    assertEquals("8.4", report!!.app.version)
    assertEquals(0, report!!.getMetadata("GooglePlayService", "availability"))
  }
}
