/*
 * Builds the React Native host once per application, choosing it by the new-architecture build
 * flag: MainApplicationReactNativeHost, or a bridge host that loads the "index" module with the
 * autolinked packages plus TorratraPackage. onCreate then sets the TurboModule flag from the same
 * build constant, starts SoLoader and configures Bugsnag.
 */
package com.torratra

import android.app.Application
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.config.ReactFeatureFlags
import com.facebook.soloader.SoLoader
import com.torratra.newarchitecture.MainApplicationReactNativeHost
import com.torratra.utils.BugsnagSetup

class MainApplication : Application(), ReactApplication {

  // The build's new-architecture flag picks the TurboModule and Fabric host.
  private val mReactNativeHost: ReactNativeHost =
    if (BuildConfig.IS_NEW_ARCHITECTURE_ENABLED) MainApplicationReactNativeHost(this)
    else object : ReactNativeHost(this) {
      // With developer support off, the host loads the JS bundle packaged in the app and never
      // asks a packager server for it.
      override fun getUseDeveloperSupport(): Boolean = false

      override fun getPackages(): List<ReactPackage> =
        PackageList(this).packages.apply { add(TorratraPackage()) }

      override fun getJSMainModuleName(): String = "index"
    }

  override fun getReactNativeHost(): ReactNativeHost = mReactNativeHost

  override fun onCreate() {
    super.onCreate()
    // The host builds its ReactInstanceManager lazily, on first request, so setting the flag here,
    // before anything asks for it, still takes effect.
    ReactFeatureFlags.useTurboModules = BuildConfig.IS_NEW_ARCHITECTURE_ENABLED
    SoLoader.init(this, false)
    BugsnagSetup.configureBugsnag(this)
  }
}
