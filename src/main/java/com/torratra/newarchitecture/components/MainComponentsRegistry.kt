package com.torratra.newarchitecture.components

import com.facebook.jni.HybridData
import com.facebook.react.fabric.ComponentFactory
import com.facebook.soloader.SoLoader

/**
 * Class responsible to load the custom Fabric Components. This class has native methods and needs a
 * corresponding C++ implementation/header.
 */
class MainComponentsRegistry private constructor(componentFactory: ComponentFactory) {
    /**
     * Holds the native peer, so the C++ side stays alive as long as this object does.
     */
    private val mHybridData: HybridData

    private external fun initHybrid(componentFactory: ComponentFactory): HybridData

    companion object {
        init {
            // Loads fabricjni once, on first use of the companion and before any initHybrid call.
            SoLoader.loadLibrary("fabricjni")
        }

        @JvmStatic
        fun register(componentFactory: ComponentFactory): MainComponentsRegistry {
            // Each call makes a new registry bound to the given factory.
            return MainComponentsRegistry(componentFactory)
        }
    }

    init {
        mHybridData = initHybrid(componentFactory)
    }
}
