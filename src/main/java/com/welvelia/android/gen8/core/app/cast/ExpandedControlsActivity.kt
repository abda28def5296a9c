package com.welvelia.android.gen8.core.app.cast

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import androidx.core.view.MenuItemCompat
import app.base.MenuIds
import app.base.ViewIds
import app.display.ResourceHelper
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

/**
 * Expanded controller activity with its own options menu and cast button.
 * @see ExpandedControllerActivity
 */
class ExpandedControlsActivity : ExpandedControllerActivity() {
    /**
     * A cast expanded controller screen that sets its orientation from app configuration and adds
     * a white cast button to its own options menu.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Allows any sensor orientation when landscape is enabled, and otherwise only portrait
        // orientations.
        requestedOrientation = if (ResourceHelper.isLandscapeEnabled(this)) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(MenuIds.expandedControls, menu)
        CastButtonFactory.setUpMediaRouteButton(applicationContext, menu, ViewIds.castButtonId)

        // Assumes the menu resource declares Gen8MediaRouteActionProvider for the cast item. Any
        // other provider makes this cast throw ClassCastException.
        val item = menu.findItem(ViewIds.castButtonId)
        val wrapper =
            MenuItemCompat.getActionProvider(item) as Gen8MediaRouteActionProvider
        wrapper.setColor(Color.WHITE)

        // Returning true makes the menu display.
        return true
    }
}
