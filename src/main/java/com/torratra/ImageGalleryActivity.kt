/*
 * Shows the image URLs passed in by ImageGalleryModule in a full-screen swipeable viewer and hands
 * the viewed position back as the activity result. onCreate reads the "urls", "videoRequestText"
 * and "initialIndex" extras, then openViewer builds the viewer with a CustomGalleryOverlay on top.
 * Each page change updates currentPosition and the overlay counter, and emits
 * "gallerySwipeEmitter" to JavaScript. The close button, viewer dismissal, the video request
 * button and onPause all end in dismissHandler, which stores the index and a video-request flag in
 * the result intent and finishes.
 */
package com.torratra

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.torratra.imagegallery.CustomGalleryOverlay
import com.squareup.picasso.Picasso
import com.stfalcon.imageviewer.StfalconImageViewer

class ImageGalleryActivity : Activity() {

  /**
   * Assigned only in openViewer; the close-button lambda reads it on click, which happens after
   * the assignment.
   */
  private lateinit var viewer: StfalconImageViewer<String>

  /**
   * Zero-based; the overlay counter shows it plus one.
   */
  private var currentPosition = 0
  private var urls: Array<String>? = null
  private var videoRequestText: String? = null
  private var reactContext: ReactContext? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_image_gallery)

    // Can be null, and then swipe events are simply not emitted because gallerySwipeCallback uses
    // a safe call.
    reactContext = (application as MainApplication).reactNativeHost.reactInstanceManager.currentReactContext
    urls = intent.getStringArrayExtra("urls")
    videoRequestText = intent.getStringExtra("videoRequestText")

    // openViewer returns without building a viewer when no "urls" extra was supplied.
    openViewer(intent.getIntExtra("initialIndex", 0))
  }

  override fun onPause() {
    super.onPause()
    // Leaving the screen ends the gallery too, reporting isWithVideoRequest 0.
    dismissHandler()
  }

  /**
   * Passes 1 for isWithVideoRequest from the video button and 0 otherwise; it reuses the launching
   * intent as the result, which ImageGalleryModule.onActivityResult reads under "index" and
   * "isWithVideoRequest".
   */
  private fun dismissHandler(isWithVideoRequest: Int = 0) {
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
    intent.putExtra("index", currentPosition)
    intent.putExtra("isWithVideoRequest", isWithVideoRequest)

    setResult(RESULT_OK, intent)
    finish()
  }

  private fun openViewer(startPosition: Int) {
    val urls = this.urls ?: return
    val galleryOverlay = CustomGalleryOverlay(this).apply {
      // For example, startPosition 0 with 5 URLs shows "1/5".
      setPageText("${startPosition + 1}/${urls.size}")
      onCloseClick { viewer.dismiss() }
      videoRequestClick(videoRequestText) { dismissHandler(1) }
    }

    viewer = StfalconImageViewer.Builder(this, urls, ::loadImage)
      .withStartPosition(startPosition)
      .withImageChangeListener {
        currentPosition = it
        galleryOverlay.setPageText("${currentPosition + 1}/${urls.size}")
        gallerySwipeCallback(currentPosition)
      }
      .withHiddenStatusBar(true)
      .withDismissListener { dismissHandler() }
      .withOverlayView(galleryOverlay)
      .show()

    // This makes closing before any swipe still report the start page.
    currentPosition = startPosition
  }

  private fun gallerySwipeCallback(index: Int) {
    val params = Arguments.createMap().apply {
      putInt("index", index)
    }
    reactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      ?.emit("gallerySwipeEmitter", params)
  }

  private fun loadImage(view: ImageView, imageUrl: String) {
    // The placeholder shape stays as the background while Picasso loads the image asynchronously
    // into the view.
    view.background =
      AppCompatResources.getDrawable(view.context, R.drawable.shape_placeholder)
    Picasso.get().load(imageUrl).into(view)
  }
}
