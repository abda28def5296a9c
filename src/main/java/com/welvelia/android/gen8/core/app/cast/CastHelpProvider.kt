/*
 * Publishes one disabled route to the media router whenever a discovery request with a selector
 * arrives, so that the route chooser can show an entry saying that no cast device is in range. The
 * route carries a control filter with a custom category, and it can only appear for selectors that
 * ask for that category. No controller is ever created for it, so the route can be listed but not
 * used.
 */
package com.welvelia.android.gen8.core.app.cast

import android.content.Context
import android.content.IntentFilter
import androidx.mediarouter.media.MediaRouteDescriptor
import androidx.mediarouter.media.MediaRouteDiscoveryRequest
import androidx.mediarouter.media.MediaRouteProvider
import androidx.mediarouter.media.MediaRouteProviderDescriptor
import app.base.ResourceIds
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Provides a disabled help route used when no cast device is within reach
 */
class CastHelpProvider(context: Context) : MediaRouteProvider(context) {

    override fun onDiscoveryRequestChanged(request: MediaRouteDiscoveryRequest?) {
        // Without a selector nothing is published, and any descriptor set by an earlier call stays
        // in place.
        if (request == null || request.selector == null) {
            return
        }

        // The id, description and device type are fixed values, so the same single route is
        // rebuilt and republished on every request.
        val descriptor = MediaRouteDescriptor.Builder(
            "CAST_HELP_ID",
            context.getString(ResourceIds.castHelpRouteName)
        )
            .setDescription("NO_CAST_DEVICE_IN_RANGE")
            .setEnabled(false)
            .setDeviceType(100)
            .addControlFilters(controlFilters)
            .build()


        val providerDescriptor = MediaRouteProviderDescriptor.Builder()
            .addRoute(descriptor)
            .build()
        // Replaces the provider's whole descriptor, so this help route is the only route this
        // provider ever exposes.
        setDescriptor(providerDescriptor)
    }


    /**
     * Returning null means the router cannot get a controller for this route, which matches the
     * route being disabled.
     */
    override fun onCreateRouteController(routeId: String): RouteController? {
        return null
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(CastHelpProvider::class.java)

        /**
         * Shared by every instance. It holds one filter that has a category and no actions.
         */
        private var controlFilters: List<IntentFilter> = listOf(
            IntentFilter().apply {
                addCategory("CAST_HELP_CATEGORY")
            }
        )
    }
}
