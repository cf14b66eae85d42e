/*
 * React Native module "ImageGallery" that opens ImageGalleryActivity from JavaScript and relays
 * its result as a "galleryEmitter" event. navigate packs the URLs and options into the intent,
 * starts the activity with galleryRequestCode, and registers this module for activity events. A
 * matching RESULT_OK in onActivityResult unregisters it and emits the index and the video-request
 * flag.
 */
package com.torratra.imagegallery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.torratra.ImageGalleryActivity

class ImageGalleryModule(private val mContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(mContext), ActivityEventListener {

  /**
   * Matched in onActivityResult so results from other activities are ignored.
   */
  private val galleryRequestCode = 1

  override fun getName(): String {
    return "ImageGallery"
  }

  @ReactMethod
  fun navigate(urls: ReadableArray, initialIndex: Int, videoRequestText: String?) {
    // Converts to a Java String array so ImageGalleryActivity can read it with
    // getStringArrayExtra.
    val imageUrls: Array<String?> = Array(urls.size()) { urls.getString(it) }
    val intent = Intent(mContext, ImageGalleryActivity::class.java).apply {
      putExtra("urls", imageUrls)
      putExtra("initialIndex", initialIndex)
      putExtra("videoRequestText", videoRequestText)
    }
    mContext.startActivityForResult(intent, galleryRequestCode, Bundle.EMPTY)
    // Registration happens on every call and is undone only by an OK result with
    // galleryRequestCode.
    mContext.addActivityEventListener(this)
  }

  private fun galleryCallback(index: Int, isWithVideoRequest: Int) {
    val params = Arguments.createMap().apply {
      putInt("index", index)
      putInt("isWithVideoRequest", isWithVideoRequest)
    }
    mContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit("galleryEmitter", params)
  }

  override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK) {
      mContext.removeActivityEventListener(this)
      // A missing result intent or missing extras yield 0 for both values.
      val index = data?.extras?.getInt("index") ?: 0
      val isWithVideoRequest = data?.extras?.getInt("isWithVideoRequest") ?: 0
      galleryCallback(index, isWithVideoRequest)
    }
  }

  override fun onNewIntent(intent: Intent) {
    // Replaces the current activity's intent so later reads of it see the newest one.
    mContext.currentActivity?.intent = intent
  }
}
