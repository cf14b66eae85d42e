/*
 * Robolectric tests of the gallery round trip: the ImageGallery module's navigate is called as JS
 * would call it, the activity it asks for is built from the captured intent, and that activity's
 * viewer dialog is driven by hand. Its result is fed back through the React context's
 * onActivityResult. The events that ReactNativeTestSupport recorded are then checked for the
 * swiped or starting index and the video-request flag. Because the support object is a field, each
 * test gets a fresh context and an empty event list.
 */
package com.torratra

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.squareup.picasso.PicassoProvider
import com.torratra.imagegallery.ImageGalleryModule
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ImageGalleryTest {
  @get:Rule
  val folder = TemporaryFolder()

  private val react = ReactNativeTestSupport()
  /**
   * The code of the start captured in navigate; deliverResult hands it back, or a different code
   * to show that unmatched results are ignored.
   */
  private var requestCode = 0
  private lateinit var gallery: ActivityController<ImageGalleryActivity>
  private lateinit var dialog: Dialog

  /** Calls navigate as JS would and starts the activity that it asked for, as the host would. */
  private fun navigate(initialIndex: Int, videoRequestText: String?) {
    // Picasso.get() takes its context from this provider, so the provider must be set up before
    // the gallery loads any image.
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    // Three real 8x8 PNG files in the temporary folder, passed as file: URIs, so Picasso decodes
    // actual bitmaps and the pager has three pages.
    val urls = (1..3).map { n ->
      folder.newFile("$n.png").apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
      }.toURI().toString()
    }
    react.module<ImageGalleryModule>("ImageGallery").navigate(JavaOnlyArray.from(urls), initialIndex, videoRequestText)
    // navigate starts the gallery for a result from the current activity; the shadow records that
    // start instead of running it.
    val started = shadowOf(react.activity.get()).nextStartedActivityForResult
    requestCode = started.requestCode
    // setup() takes the activity through create, start and resume, so its viewer dialog is already
    // showing and is the latest dialog.
    gallery = Robolectric.buildActivity(ImageGalleryActivity::class.java, started.intent).setup()
    dialog = ShadowDialog.getLatestDialog()
  }

  private fun deliverResult(requestCode: Int) {
    // The shadow keeps the code and intent that the gallery passed to setResult; giving them to
    // the context with the chosen request code does what the host activity does when it forwards a
    // result.
    val result = shadowOf(gallery.get())
    react.context.onActivityResult(react.activity.get(), requestCode, result.resultCode, result.resultIntent)
  }

  private fun pageCount() = dialog.findViewById<TextView>(R.id.pageCount).text.toString()

  @Test
  fun videoButtonSendsTheSwipedIndexWithTheVideoRequest() {
    // A start index of 1 shows as page 2 of 3.
    navigate(1, "Ask for a video")
    assertEquals("2/3", pageCount())

    // Two levels up from the overlay element is the frame that the viewer builds, and its first
    // child is the pager.
    val pager = (dialog.findViewById<ViewGroup>(R.id.galleryOverlay).parent.parent as ViewGroup).getChildAt(0) as ViewPager
    val pages = (0 until pager.childCount).map { pager.getChildAt(it) as ImageView }
    // Decoding runs on Picasso's own threads, so the loop polls in real time, for at most ten
    // seconds, until every page has a drawable.
    val deadline = System.currentTimeMillis() + 10_000
    while (pages.any { it.drawable == null } && System.currentTimeMillis() < deadline) {
      Thread.sleep(10)
      // Picasso's dispatcher sends finished images in batches, on a delay that the paused clock holds.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }
    assertEquals(3, pages.size)
    // Each page holds a decoded bitmap and has a background set by the activity's image loader.
    assertTrue(pages.all { it.drawable is BitmapDrawable && it.background != null })

    pager.currentItem = 2
    assertEquals("3/3", pageCount())
    // The start position is applied before the page listener is added, so only the swipe is
    // recorded; JS numbers arrive as doubles.
    assertEquals("gallerySwipeEmitter" to JavaOnlyMap.of("index", 2.0), react.events.single())

    dialog.findViewById<Button>(R.id.videoRequestBtn).performClick()
    // The video button finishes the gallery with a result, and delivering it under the captured
    // code reports the swiped index 2 with the flag set to 1.
    deliverResult(requestCode)
    assertEquals("galleryEmitter" to JavaOnlyMap.of("index", 2.0, "isWithVideoRequest", 1.0), react.events.last())
  }

  @Test
  fun closeButtonSendsTheStartIndexWithoutVideoRequestAndOtherResultsAreLeftAlone() {
    navigate(1, " ")
    // A request text made only of blanks gives no video button.
    assertNull(dialog.findViewById<Button>(R.id.videoRequestBtn))

    dialog.findViewById<ImageButton>(R.id.closeButton).performClick()
    // Runs the main-looper work queued by the click before isFinishing is checked.
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(gallery.get().isFinishing)
    // A result with another request code emits nothing.
    deliverResult(requestCode + 1)
    assertTrue(react.events.isEmpty())
    deliverResult(requestCode)
    // With no swipe, the reported index stays at the start index 1, and the video flag is 0.
    assertEquals("galleryEmitter" to JavaOnlyMap.of("index", 1.0, "isWithVideoRequest", 0.0), react.events.single())
  }
}
