/*
 * A media route action provider that creates cast buttons as ColoredMediaRouteButton with a stored
 * color. It also installs a dialog factory whose chooser fragment builds a FilteredChooserDialog
 * with the app's chooser theme. The activity sets the color, and the button picks it up only when
 * it is created.
 */
package com.welvelia.android.gen8.core.app.cast

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.app.MediaRouteChooserDialog
import androidx.mediarouter.app.MediaRouteChooserDialogFragment
import androidx.mediarouter.app.MediaRouteDialogFactory
import app.base.AppStyles
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Specific Gen 8 [MediaRouteActionProvider] overridden to apply a color to the cast button
 *
 * @property color the Int mandatory to set the CastButton color
 */
class Gen8MediaRouteActionProvider(context: Context) : MediaRouteActionProvider(context) {
    init {
        // Set in init so that every chooser dialog shown by this provider goes through the
        // filtering factory.
        dialogFactory = DialogFactory()
    }

    /**
     * Read only in onCreateMediaRouteButton, so a later setColor does not recolor a button that
     * already exists.
     */
    private var color: Int = Color.WHITE

    /**
     * Update the color
     */
    fun setColor(buttonColor: Int) {
        color = buttonColor
    }

    override fun onCreateMediaRouteButton(): MediaRouteButton {
        return ColoredMediaRouteButton(context, color)
    }

    /**
     * A nested class with a no-argument constructor, so the fragment framework can recreate it
     * after a configuration change.
     */
    class ChooserDialogFragment : MediaRouteChooserDialogFragment() {
        override fun onCreateChooserDialog(
            context: Context,
            savedInstanceState: Bundle?
        ): MediaRouteChooserDialog {
            return FilteredChooserDialog(context, AppStyles.chooserDialogTheme)
        }
    }

    class DialogFactory : MediaRouteDialogFactory() {
        override fun onCreateChooserDialogFragment(): MediaRouteChooserDialogFragment {
            return ChooserDialogFragment()
        }
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(Gen8MediaRouteActionProvider::class.java)
    }
}
