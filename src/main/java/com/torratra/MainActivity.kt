/*
 * Hosts the React Native component "torratra" and keeps the splash screen on screen until
 * Utils.isAppReady turns true. The nested delegate creates a non-Fabric root view with concurrent
 * root disabled.
 */
package com.torratra

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactRootView
import com.torratra.utils.Utils

class MainActivity : ReactActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    // The theme is set before super.onCreate so the window is created with it.
    setTheme(R.style.AppTheme)
    super.onCreate(savedInstanceState)
    installSplashScreen()
    holdDefaultSplashScreen()
  }

  override fun getMainComponentName(): String = "torratra"

  override fun createReactActivityDelegate(): ReactActivityDelegate =
    MainActivityDelegate(this, getMainComponentName())

  // Blocks drawing (and keeps the splash screen) until the app reports it is ready.
  private fun holdDefaultSplashScreen() {
    val content: View = findViewById(android.R.id.content)
      content.viewTreeObserver.addOnPreDrawListener(
        object : ViewTreeObserver.OnPreDrawListener {
          // Returning false cancels the frame, so this check runs again on the next frame until
          // the flag flips. It then removes itself so later frames skip the check.
          override fun onPreDraw(): Boolean =
            if (Utils.isAppReady) {
              content.viewTreeObserver.removeOnPreDrawListener(this)
              true
            } else {
              false
            }
        }
      )
  }

  override fun onDestroy() {
    super.onDestroy()
    // Resetting the flag makes a recreated activity hold the splash screen again until readiness
    // is reported anew.
    Utils.isAppReady = false
  }

  class MainActivityDelegate(host: ReactActivity, mainComponentName: String) :
    ReactActivityDelegate(host, mainComponentName) {

    override fun createRootView(): ReactRootView =
      ReactRootView(context).apply {
        // Uses the old renderer instead of Fabric.
        setIsFabric(false)
      }

    override fun isConcurrentRootEnabled(): Boolean = false
  }
}
