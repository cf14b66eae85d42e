/*
 * Robolectric checks of MainActivity started on the bridge host. The first test checks that the
 * activity shows a ReactRootView on the default UI manager under AppTheme. The second checks that
 * the content view holds drawing until the Util module dismisses the splash.
 */
package com.torratra

import android.view.ViewGroup
import com.facebook.react.ReactRootView
import com.facebook.react.uimanager.common.UIManagerType
import com.torratra.utils.UtilModule
import com.torratra.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class MainActivityTest {

  /** The README's start command: launches the app and prints what the screen holds. */
  @Test
  fun startsWithReactRootViewUnderAppTheme() {
    val react = ReactNativeTestSupport()
    val activity = react.activity.get()
    val content = activity.findViewById<ViewGroup>(android.R.id.content)
    val root = content.getChildAt(0) as ReactRootView
    // DEFAULT, not FABRIC, so this root uses the legacy renderer.
    assertEquals(UIManagerType.DEFAULT, root.uiManagerType)
    assertEquals(R.style.AppTheme, activity.packageManager.getActivityInfo(activity.componentName, 0).themeResource)
    printTree(activity.window.decorView, "")
  }

  @Test
  fun holdsDrawingUntilJsDismissesTheSplash() {
    var react = ReactNativeTestSupport()
    // dispatchOnPreDraw returns true when a pre-draw listener cancels the frame, which is how the
    // splash hold shows.
    fun cancelsDraw() = react.activity.get().findViewById<ViewGroup>(android.R.id.content)
      .viewTreeObserver.dispatchOnPreDraw()
    assertTrue(cancelsDraw())

    react.module<UtilModule>("Util").dismissAndroidSplash()
    assertFalse(cancelsDraw())
    // The listener removed itself: it no longer reads the flag.
    Utils.isAppReady = false
    // After isAppReady is reset, a second pass through the pre-draw listeners still lets the frame
    // draw.
    assertFalse(cancelsDraw())

    // With isAppReady false, a newly created activity and context hold drawing again.
    react.activity.pause().stop().destroy()
    react = ReactNativeTestSupport()
    assertTrue(cancelsDraw())
  }

  /**
   * Prints each view's class and size to standard output, indented two spaces more for each level
   * of depth.
   */
  private fun printTree(view: android.view.View, indent: String) {
    println("$indent${view.javaClass.name} ${view.width}x${view.height}")
    if (view is ViewGroup) (0 until view.childCount).forEach { printTree(view.getChildAt(it), "$indent  ") }
  }
}
