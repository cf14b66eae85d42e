/*
 * Sets up the React Native host for the new architecture, with developer support off, TurboModules
 * built by the app's delegate and Fabric supplied as a JSI module. The JSI package returns one
 * UIManager spec. Its provider fills a ComponentFactory with core and app components, wraps the
 * instance manager's view managers in a registry, and passes both to the Fabric provider. Packages
 * come from the autolinked PackageList, and the JS entry module is "index".
 */
package com.torratra.newarchitecture

import android.app.Application
import com.facebook.react.PackageList
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.ReactPackageTurboModuleManagerDelegate
import com.facebook.react.bridge.JSIModuleProvider
import com.facebook.react.bridge.JSIModuleSpec
import com.facebook.react.bridge.JSIModuleType
import com.facebook.react.bridge.JSIModulePackage
import com.facebook.react.bridge.UIManager
import com.facebook.react.fabric.ComponentFactory
import com.facebook.react.fabric.CoreComponentsRegistry
import com.facebook.react.fabric.FabricJSIModuleProvider
import com.facebook.react.fabric.ReactNativeConfig
import com.facebook.react.uimanager.ViewManagerRegistry
import com.torratra.newarchitecture.components.MainComponentsRegistry
import com.torratra.newarchitecture.modules.MainApplicationTurboModuleManagerDelegate

class MainApplicationReactNativeHost(application: Application?) : ReactNativeHost(application) {
    /**
     * This returns a constant instead of reading a build flag, so developer support is off in
     * every build.
     */
    override fun getUseDeveloperSupport(): Boolean {
        return false
    }

    /**
     * The builder creates the app's delegate, which loads the app's native module library before
     * TurboModules are created.
     */
    override fun getReactPackageTurboModuleManagerDelegateBuilder(): ReactPackageTurboModuleManagerDelegate.Builder {
        return MainApplicationTurboModuleManagerDelegate.Builder()
    }

    override fun getJSIModulePackage(): JSIModulePackage {
        return JSIModulePackage { reactApplicationContext, jsContext ->
            val jsiModules: MutableList<JSIModuleSpec<*>> = ArrayList()
            // The list handed back holds exactly this one spec. Its provider is only built when
            // getJSIModuleProvider is called.
            jsiModules.add(object : JSIModuleSpec<UIManager?> {
                override fun getJSIModuleType(): JSIModuleType {
                    return JSIModuleType.UIManager
                }

                override fun getJSIModuleProvider(): JSIModuleProvider<UIManager?> {
                    val componentFactory = ComponentFactory()
                    // Core and app components go into the same factory, and both are registered
                    // before the factory reaches the Fabric provider.
                    CoreComponentsRegistry.register(componentFactory)
                    MainComponentsRegistry.register(componentFactory)

                    // The view managers come from this host's instance manager for the given
                    // context, so view managers from the packages below are reachable from Fabric.
                    val viewManagerRegistry = ViewManagerRegistry(
                        reactInstanceManager.getOrCreateViewManagers(
                            reactApplicationContext
                        )
                    )
                    return FabricJSIModuleProvider(
                        reactApplicationContext,
                        componentFactory,
                        ReactNativeConfig.DEFAULT_CONFIG,
                        viewManagerRegistry
                    )
                }
            })

            return@JSIModulePackage jsiModules
        }
    }

    /**
     * PackageList receives this host and supplies the packages that were autolinked from the app's
     * dependencies.
     */
    override fun getPackages(): List<ReactPackage> {
        return PackageList(this).packages
    }

    override fun getJSMainModuleName(): String {
        return "index"
    }

}
