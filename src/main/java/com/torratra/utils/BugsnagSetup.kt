/*
 * Loads the Bugsnag configuration for the context, then overrides its release stage, enabled
 * stages and app version. It records Play Services availability as metadata, 1 or 0, and then
 * starts Bugsnag.
 */
package com.torratra.utils

import android.content.Context
import com.bugsnag.android.Bugsnag
import com.bugsnag.android.Configuration

const val VERSION_NAME = "8.4"

class BugsnagSetup {

    companion object {
        fun configureBugsnag(context: Context) {
            // Configure Bugsnag
            val config = Configuration.load(context)

            // The stage is fixed to production, which is in the enabled set below, so reports are
            // sent from every build.
            config.releaseStage = "production"

            config.enabledReleaseStages =
                object : HashSet<String>() {
                    init {
                        add("production")
                        add("beta")
                        add("staging")
                        add("development")
                    }
                }

            // The app version comes from the constant above, not from the package info.
            config.appVersion = VERSION_NAME

            // Availability is 1 only when the check returns SUCCESS. Any other result code is
            // recorded as 0 under the same metadata section.
            if (Utils.isGooglePlayServicesAvailable(context)) {
                config.addMetadata(
                    "GooglePlayService",
                    object : HashMap<String, Any>() {
                        init {
                            put("availability", 1)
                        }
                    },
                )
            } else {
                config.addMetadata(
                    "GooglePlayService",
                    object : HashMap<String, Any>() {
                        init {
                            put("availability", 0)
                        }
                    },
                )
            }
            // Start bugsnag
            Bugsnag.start(context, config)
        }
    }
}
