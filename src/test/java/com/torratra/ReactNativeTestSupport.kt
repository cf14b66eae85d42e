package com.torratra

import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec
import com.facebook.soloader.SoLoader
import java.lang.reflect.Proxy
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Test support: what React Native's C++ bridge does on a device, done on the JVM and no more.
 * Arguments.createMap() makes a native map on a device; here it makes React Native's JavaOnlyMap.
 */
@Implements(Arguments::class)
class ShadowArguments {
  companion object {
    @JvmStatic
    @Implementation
    fun createMap(): WritableMap = JavaOnlyMap()
  }
}

/**
 * Starts MainApplication and MainActivity, then gives the app's native modules a React context
 * whose CatalystInstance stand-in records each event sent to JS as (name, data).
 */
class ReactNativeTestSupport {
  val events = mutableListOf<Pair<String, Any?>>()
  val activity: ActivityController<MainActivity>
  val context: ReactApplicationContext
  private val modules: List<NativeModule>

  init {
    SoLoader.setInTestMode()
    val application = RuntimeEnvironment.getApplication() as MainApplication
    // On a device the JS engine starts on this thread; here its native half is missing, so the
    // thread dies. That is no crash of the app's, so Bugsnag's handler is not told of it.
    val appHandler = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler { thread, error ->
      if (thread.name != "create_react_context" || error !is UnsatisfiedLinkError) appHandler?.uncaughtException(thread, error)
    }
    activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    val manager = application.reactNativeHost.reactInstanceManager
    val queues = ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault()) { throw it }
    val catalystInstance = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CatalystInstance::class.java)) { _, method, args ->
      when (method.name) {
        "getReactQueueConfiguration" -> queues
        "getJSModule" -> Proxy.newProxyInstance(javaClass.classLoader, arrayOf(args[0] as Class<*>)) { _, jsMethod, jsArgs ->
          if (jsMethod.name == "emit") events += jsArgs[0] as String to jsArgs[1]
          null
        }
        else -> if (method.returnType == Boolean::class.javaPrimitiveType) false else null
      }
    } as CatalystInstance
    context = ReactApplicationContext(application)
    context.initializeWithInstance(catalystInstance)
    context.onHostResume(activity.get())
    // As React Native's setupReactContext would, once the JS engine (absent here) had started.
    ReactInstanceManager::class.java.getDeclaredField("mCurrentReactContext").apply { isAccessible = true }
      .set(manager, context)
    modules = manager.packages.filterIsInstance<TorratraPackage>().single().createNativeModules(context)
  }

  @Suppress("UNCHECKED_CAST")
  fun <T : NativeModule> module(name: String): T = modules.single { it.name == name } as T
}
