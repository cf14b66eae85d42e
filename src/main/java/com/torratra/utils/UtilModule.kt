/*
 * Provides a "Util" native module that opens a URL in a browser and sets the shared readiness flag
 * on Utils.
 */
package com.torratra.utils

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class UtilModule(private val mContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(mContext) {
    override fun getName(): String {
        return "Util"
    }

    @ReactMethod
    fun openUrlInBrowser(url: String, promise: Promise) {
        val browserIntent = Intent()
        browserIntent.setAction(Intent.ACTION_VIEW)
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE)
        // The selector restricts resolution to activities that accept browsable http views, while
        // actionIntent still carries the real URL.
        browserIntent.setData(Uri.fromParts("http", "", null))

        val actionIntent = Intent(Intent.CATEGORY_BROWSABLE)
        // NEW_TASK is needed because the start goes through the application context, not an
        // activity.
        actionIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        actionIntent.action = Intent.ACTION_VIEW
        actionIntent.data = Uri.parse(url)
        actionIntent.selector = browserIntent

        // The promise resolves with null once the activity starts. It rejects only when no
        // matching activity exists.
        try {
            mContext.startActivity(actionIntent)
            promise.resolve(null)
        } catch (e: ActivityNotFoundException) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun dismissAndroidSplash() {
        // This only sets the flag. Whatever reads it decides when the splash goes away.
        Utils.isAppReady = true
    }
}
