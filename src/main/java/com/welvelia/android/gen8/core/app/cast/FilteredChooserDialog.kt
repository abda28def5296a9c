package com.welvelia.android.gen8.core.app.cast

import android.content.Context
import androidx.mediarouter.app.MediaRouteChooserDialog
import androidx.mediarouter.media.MediaRouter.RouteInfo
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Media router chooser dialog that trims the number of RouteInfo entries if two RouteInfo have
 * the same [RouteInfo.getId] once the provider prefix is removed, i.e.
 * com.google.android.gms/.cast.media.CastMediaRoute2ProviderService_Persistent:42fff6de and
 * com.google.android.gms/.cast.media.CastMediaRouteProviderService_Persistent:42fff6de
 */
class FilteredChooserDialog(context: Context, theme: Int) :
    MediaRouteChooserDialog(context, theme) {
    override fun onFilterRoutes(routes: MutableList<RouteInfo?>) {
        // Walks backwards so that removeAt(i) only shifts entries that have already been visited.
        var i = routes.size
        while (i-- > 0) {
            val route = routes[i]
            if (route != null) {
                if (this.onFilterRoute(route)) {
                    //get all existing routes with that base id
                    val existing: MutableList<RouteInfo?> = ArrayList()
                    // The scan includes the route itself, so existing always holds at least one
                    // entry. For the two ids in the class comment, the later index is removed
                    // first. The earlier entry then matches only itself and is kept.
                    for (item in routes) {
                        if (item?.id?.normalizeRouteId() ==
                            route.id.normalizeRouteId()
                        ) {
                            existing.add(item)
                        }
                    }
                    //if there are multple entries, remove the current one
                    if (existing.size > 1) {
                        routes.removeAt(i)
                    }
                } else {
                    // Routes rejected by onFilterRoute are removed. Null entries are left in the
                    // list.
                    routes.removeAt(i)
                }
            }
        }
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(FilteredChooserDialog::class.java)
    }
}
