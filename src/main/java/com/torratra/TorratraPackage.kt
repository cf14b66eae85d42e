/*
 * Creates a new instance of each of the app's native modules on every call, each bound to the
 * context passed in, and adds no view managers; MainApplication's bridge host appends it after the
 * autolinked packages.
 */
package com.torratra

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.torratra.imagegallery.ImageGalleryModule
import com.torratra.rating.RatingModule
import com.torratra.utils.UtilModule

/**
 * The app's own native modules, as JS reaches them: Util, Rating and ImageGallery.
 */
class TorratraPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(UtilModule(reactContext), RatingModule(reactContext), ImageGalleryModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    emptyList()
}
