package com.torratra.newarchitecture.modules

import com.facebook.jni.HybridData
import com.facebook.react.ReactPackage
import com.facebook.react.ReactPackageTurboModuleManagerDelegate
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.soloader.SoLoader

/**
 * Class responsible to load the TurboModules. This class has native methods and needs a
 * corresponding C++ implementation/header.
 */
class MainApplicationTurboModuleManagerDelegate protected constructor(
    reactApplicationContext: ReactApplicationContext?,
    packages: List<ReactPackage>?
) :
    ReactPackageTurboModuleManagerDelegate(reactApplicationContext, packages) {
    /**
     * Synchronized together with the shared volatile flag, so the library is loaded by one call
     * only, even when several delegates exist.
     */
    @Synchronized
    override fun maybeLoadOtherSoLibraries() {
        // Load the app's native module library only once per process
        if (!sIsSoLibraryLoaded) {
            SoLoader.loadLibrary("rndiffapp_appmodules")
            // Set only after loadLibrary returns, so if loading throws, the next call tries again.
            sIsSoLibraryLoaded = true
        }
    }

    /**
     * Both `initHybrid` and `canCreateTurboModule` will be defined in the corresponding C++
     * header and implementation.
     */
    protected override external fun initHybrid(): HybridData

    /**
     * Implemented in C++; tells whether the native side can build the named module.
     */
    external fun canCreateTurboModule(moduleName: String): Boolean
    class Builder : ReactPackageTurboModuleManagerDelegate.Builder() {
        protected override fun build(
            context: ReactApplicationContext, packages: List<ReactPackage>
        ): MainApplicationTurboModuleManagerDelegate {
            // Lets the host create this delegate with the context and packages it is given.
            return MainApplicationTurboModuleManagerDelegate(context, packages)
        }
    }

    companion object {
        /**
         * Held in the companion, so one flag covers every instance.
         */
        @Volatile
        private var sIsSoLibraryLoaded = false
    }
}
