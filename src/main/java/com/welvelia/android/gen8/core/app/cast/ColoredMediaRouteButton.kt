/*
 * A MediaRouteButton whose remote indicator drawable is tinted with a stored color, white by
 * default. setCastButtonColor stores the color, then posts a task that reads the enabled
 * external-route drawable from the MediaRouter theme, tints it and passes it to the base setter.
 * The overridden setRemoteIndicatorDrawable also posts its work and tints any drawable it
 * receives. Both tasks read the color when they run, so the color set most recently is the one
 * applied.
 */
package com.welvelia.android.gen8.core.app.cast

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.graphics.drawable.DrawableCompat
import androidx.mediarouter.R
import androidx.mediarouter.app.MediaRouteButton
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * [MediaRouteButton] overriden to apply a color to the [MediaRouteButton]
 *
 * @see MediaRouteButton
 *
 * @property color the Int mandatoty from [Color]
 */
class ColoredMediaRouteButton : MediaRouteButton {

    /**
     * This default is used by the constructors that take no color.
     */
    @ColorInt
    private var color = Color.WHITE

    constructor(context: Context) : super(context)
    constructor(context: Context, @ColorInt color: Int) : super(context) {
        setCastButtonColor(color)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    /**
     * Update the color of the MediaRouteButton when it becomes available
     */
    fun setCastButtonColor(color: Int) {
        this.color = color
        // Deferred with post, so the drawable is applied later on the view's message queue rather
        // than during construction.
        post {
            val wrapper = ContextThemeWrapper(context, R.style.Theme_MediaRouter)

            val a = wrapper.obtainStyledAttributes(
                null,
                R.styleable.MediaRouteButton,
                R.attr.mediaRouteButtonStyle,
                0
            )

            val drawable =
                a.getDrawable(R.styleable.MediaRouteButton_externalRouteEnabledDrawable)

            // The typed array is recycled once the drawable has been read, and the drawable stays
            // valid for use.
            a.recycle()

            if (drawable != null) {
                DrawableCompat.setTint(drawable, color)
                // Calls the base setter directly, which skips the override and avoids a second
                // posted tint.
                super.setRemoteIndicatorDrawable(drawable)
            }
        }
    }

    override fun setRemoteIndicatorDrawable(drawable: Drawable?) {
        post {
            drawable?.let {
                val b = DrawableCompat.wrap(it)
                DrawableCompat.setTint(b, color)
            }

            super.setRemoteIndicatorDrawable(drawable)
        }
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(ColoredMediaRouteButton::class.java)
    }
}
