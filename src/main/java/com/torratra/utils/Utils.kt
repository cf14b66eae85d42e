/*
 * Holds process-wide helpers: a readiness flag that JS sets through UtilModule, and a check for
 * whether Google Play Services is usable on the device.
 */
package com.torratra.utils

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object Utils {
    var isAppReady: Boolean = false

    fun isGooglePlayServicesAvailable(context: Context): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(context)
        return (result == ConnectionResult.SUCCESS)
    }
}
