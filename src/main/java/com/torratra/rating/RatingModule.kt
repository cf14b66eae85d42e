/*
 * Exposes a "Rating" native module whose show method asks Google Play for the in-app review flow.
 * If Play Services is unavailable, it only logs. Otherwise it requests ReviewInfo asynchronously,
 * and on success launches the flow over the current activity and logs when it completes. Every
 * outcome ends in a log entry, and nothing is reported back to JS.
 */
package com.torratra.rating

import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.play.core.review.ReviewManagerFactory
import com.torratra.utils.Utils

class RatingModule(private val mContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(mContext) {
    override fun getName(): String {
        return "Rating"
    }

    @ReactMethod
    fun show() {
        // Without Play Services the review API is not used at all.
        if (Utils.isGooglePlayServicesAvailable(mContext)) {
            val manager = ReviewManagerFactory.create(mContext)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { request ->
                if (request.isSuccessful) {
                    try {
                        val reviewInfo = request.result
                        // A null current activity throws here inside the try, so it lands in the
                        // catch below and is only logged.
                        val flow = manager.launchReviewFlow(currentActivity!!, reviewInfo)
                        flow.addOnCompleteListener { finish ->
                            Log.e(
                                "Rating isSuccessful", "" + finish.isSuccessful
                            )
                        }
                    } catch (rve: Exception) {
                        Log.e("Rating Error", "result may have thrown an exception")
                    }
                } else {
                    // On failure, reading result can throw. In that case the exception's message
                    // is logged instead.
                    val reviewInfo = try {
                        request.result.toString()
                    } catch (e: Exception) {
                        e.message.toString()
                    }
                    Log.e("Rating Error", "" + reviewInfo)
                }
            }
        } else {
            Log.e(
                "isPlayServicesAvailable", "" + Utils.isGooglePlayServicesAvailable(
                    mContext
                )
            )
        }
    }
}
