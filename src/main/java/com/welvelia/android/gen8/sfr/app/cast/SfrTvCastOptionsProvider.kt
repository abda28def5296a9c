/*
 * Supplies the Google Cast framework with this app's configuration, and the framework calls its
 * methods when it starts. getCastOptions builds notification options and media options that both
 * point at ExpandedControlsActivity. It then reads the receiver application id from the service
 * found for the context and assembles the final CastOptions. getAdditionalSessionProviders adds
 * one extra provider, HelpSessionProvider, under its own category. The class keeps no state
 * between these calls.
 */
package com.welvelia.android.gen8.sfr.app.cast

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.welvelia.android.gen8.core.app.cast.CastImagePicker
import com.welvelia.android.gen8.core.app.cast.ExpandedControlsActivity
import app.client.ServiceLocator
import common.R
import org.slf4j.LoggerFactory
import java.util.ArrayList

@StabilityInferred(parameters = 1)
class SfrTvCastOptionsProvider : OptionsProvider {

    /**
     * A fresh list is built on each call and holds exactly one provider.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider> {
        return ArrayList<SessionProvider>().apply {
            add(HelpSessionProvider(context))
        }
    }

    override fun getCastOptions(context: Context): CastOptions {
        // Cast namespaces; the list is built but not passed to the options
        val additionalNamespaces: MutableList<String> = ArrayList()
        additionalNamespaces.add("urn:x-cast:com.welvelia.cast.sfrtv")
        additionalNamespaces.add("urn:x-cast:com.google.cast.media")
        // Tapping the media notification opens ExpandedControlsActivity, and the notification
        // shows the app's notification icon.
        val notificationOptions = NotificationOptions.Builder()
                .setTargetActivityClassName(ExpandedControlsActivity::class.java.name)
                .setSmallIconDrawableResId(R.drawable.ic_notification_app)
                .build()
        // The media options combine the image picker for artwork, the notification options above,
        // and the same activity as the expanded controller.
        val mediaOptions = CastMediaOptions.Builder()
                .setImagePicker(CastImagePicker())
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity::class.java.name)
                .build()

        // The receiver application id is looked up at runtime (the app's settings), not fixed in this class.
        val receiverId = ServiceLocator.getService(context).getString("cast", "receiver_application_id", null) ?: ""

        val builder = CastOptions.Builder()
        // If the setting is missing, the lookup yields null and the Elvis operator passes an empty
        // string here instead.
        builder.setReceiverApplicationId(receiverId)
        // With false, ending the session from this sender leaves the receiver application running
        // on the cast device.
        builder.setStopReceiverApplicationWhenEndingSession(false)
        builder.setCastMediaOptions(mediaOptions)

        return builder.build()
    }

    /**
     * A session provider for an extra category; createSession always returns null, so it never
     * creates a session, and its sessions are reported as not recoverable.
     */
    class HelpSessionProvider(context: Context) : SessionProvider(context, STATUS_CATEGORY) {

        override fun createSession(sessionId: String?): Session? {
            return null
        }

        override fun isSessionRecoverable(): Boolean {
            return false
        }

        companion object {
            private const val STATUS_CATEGORY = "CAST_HELP_CATEGORY"
        }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(SfrTvCastOptionsProvider::class.java)
    }
}
