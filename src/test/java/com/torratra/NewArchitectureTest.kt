/*
 * Checks on Robolectric what MainApplicationReactNativeHost would hand to the ReactInstanceManager
 * it builds: a JSI package that yields only the Fabric UIManager, the app's TurboModule delegate
 * builder, and the package list. The host's protected getters are called by reflection, so no
 * instance manager or JS engine is started.
 */
package com.torratra

import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JSIModulePackage
import com.facebook.react.bridge.JSIModuleType
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader
import com.torratra.newarchitecture.MainApplicationReactNativeHost
import com.torratra.newarchitecture.modules.MainApplicationTurboModuleManagerDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class NewArchitectureTest {

  @Test
  fun hostGivesFabricsUIManagerTheAppsTurboModuleDelegateAndTheAutolinkedPackages() {
    SoLoader.setInTestMode()
    val application = RuntimeEnvironment.getApplication()
    val host = MainApplicationReactNativeHost(application)
    // What ReactNativeHost hands to the ReactInstanceManager that it builds.
    fun handedOn(name: String) = ReactNativeHost::class.java.getDeclaredMethod(name).apply { isAccessible = true }.invoke(host)

    // Only the type of each spec is read, so a null JS context is enough to list them.
    val jsiModules = (handedOn("getJSIModulePackage") as JSIModulePackage).getJSIModules(ReactApplicationContext(application), null)
    assertEquals(listOf(JSIModuleType.UIManager), jsiModules.map { it.jsiModuleType })
    assertTrue(handedOn("getReactPackageTurboModuleManagerDelegateBuilder") is MainApplicationTurboModuleManagerDelegate.Builder)
    // The list holds MainReactPackage alone, so this host does not add TorratraPackage, unlike
    // MainApplication's bridge host.
    assertEquals(listOf(MainReactPackage::class.java), (handedOn("getPackages") as List<ReactPackage>).map { it.javaClass })
  }
}
