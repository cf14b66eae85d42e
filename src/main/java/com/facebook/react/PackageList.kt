package com.facebook.react

import com.facebook.react.shell.MainReactPackage

/**
 * What React Native's autolinking generates for a Gradle build. No npm package with native code
 * is linked beside React Native itself, so the list holds its core package alone.
 */
class PackageList(@Suppress("UNUSED_PARAMETER") reactNativeHost: ReactNativeHost) {
  val packages: ArrayList<ReactPackage>
    get() = arrayListOf(MainReactPackage())
}
