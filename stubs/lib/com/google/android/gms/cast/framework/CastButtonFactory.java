// Stand-in for com.google.android.gms.cast.framework.CastButtonFactory (play-services-cast-framework,
// not served by Maven Central): gives a Cast button (a MediaRouteButton, or the MediaRouteActionProvider
// of a menu item) the route selector of the CastContext.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {
    private CastButtonFactory() {}

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        CastContext cast = CastContext.getSharedInstance();
        if (button != null && cast != null) button.setRouteSelector(cast.getMergedSelector());
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId + ".");
        ActionProvider provider = MenuItemCompat.getActionProvider(item);
        CastContext cast = CastContext.getSharedInstance();
        if (provider instanceof MediaRouteActionProvider && cast != null) {
            ((MediaRouteActionProvider) provider).setRouteSelector(cast.getMergedSelector());
        }
        return item;
    }
}
