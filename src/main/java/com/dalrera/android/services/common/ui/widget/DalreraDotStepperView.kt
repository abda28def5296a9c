/*
 * Draws one marker drawable per page in a horizontal row, centred inside the padding, and tints
 * markers as selected or unselected by their position relative to activePage. The constructor
 * reads styled attributes, falls back to a two-colour theme list and a default drawable, and
 * applyMarkerDrawable derives markerWidth and stepWidth from the drawable's intrinsic width.
 * setMaxCount changes the measured size and so triggers a relayout, while setPage only redraws.
 * onMeasure reports the minimum size built by updateMinimumSize, and onDraw lays the markers out
 * from that same minimum.
 */
package com.dalrera.android.services.common.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.R
import androidx.core.content.ContextCompat
import app.display.AuthentUiDefaults
import app.display.DefaultDrawables
import app.display.DefaultStyles
import app.display.ResourceHelper
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * A simple dots stepper alike a pager indicator
 * Only useful to notify the current position
 */
open class DalreraDotStepperView : View {

    /**
     * Reused by every onDraw pass for each marker's bounds, so drawing allocates no Rect per
     * frame.
     */
    private val bounds = Rect()

    protected var pageCount: Int = 0
    protected var activePage: Int = 0
    protected var markerDrawable: Drawable? = null
    protected var markerColorStateList: ColorStateList? = null
    protected var markerWidth: Int = 0
    /**
     * Distance from one marker's left edge to the next, i.e. marker width plus spacing, rounded.
     */
    protected var stepWidth: Int = 0
    // is current active step filled to the left of the marker
    protected var includePrevious: Boolean = false

    /**
     * Gap between markers as 45% of the marker width, e.g. a 20px marker gives a 9.0px gap.
     */
    protected open val spacing: Float
        get() =
            (markerWidth * 0.45f)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, DefaultStyles.dotStepperStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {

        // The TypedArray must be recycled once all attributes are read.
        val a = context.obtainStyledAttributes(attrs, AuthentUiDefaults.dotStepperView, defStyle, 0)
        includePrevious = a.getBoolean(AuthentUiDefaults.dotStepperViewIncludePrevious, false)
        markerColorStateList = a.getColorStateList(AuthentUiDefaults.dotStepperViewMarkerColor)

        if (markerColorStateList == null) {
            // Fallback list: unselected markers get defaultColor, which for this list is the first
            // (normal) colour, while the selected state matches the second spec and gets the
            // accent colour.
            val states = arrayOf(View.ENABLED_STATE_SET, View.SELECTED_STATE_SET)
            val colors = intArrayOf(
                    ResourceHelper.getThemeColorStateList(context, R.attr.colorControlNormal)?.defaultColor ?: Color.GRAY,
                    ResourceHelper.getThemeColorStateList(context, R.attr.colorAccent)?.defaultColor ?: Color.BLACK
            )
            markerColorStateList = ColorStateList(states, colors)
        }

        // Runs before any page count is set, so minimum size is first computed by setMaxCount.
        applyMarkerDrawable(a.getDrawable(AuthentUiDefaults.dotStepperViewMarkerDrawable)
                ?: ContextCompat.getDrawable(context, DefaultDrawables.dotMarker))

        a.recycle()
    }

    private fun updateMinimumSize() {
        // Each page takes a step, minus the trailing gap after the last one; with markerWidth 20
        // and stepWidth 29, 5 pages give 145 - 9 = 136.
        minimumWidth = pageCount * stepWidth - spacing.toInt()
        if (markerDrawable != null) {
            minimumHeight = markerDrawable!!.intrinsicHeight
        }
        // The minimum size feeds onMeasure, so a relayout is needed, not just a redraw.
        requestLayout()
        invalidate()
    }

    private fun applyMarkerDrawable(drawable: Drawable?) {
        markerDrawable = drawable
        if (drawable != null) {
            markerWidth = drawable.intrinsicWidth
            // spacing reads the markerWidth just assigned, so these two lines must stay in this
            // order; the 0.5f rounds before truncation, e.g. 20 + 0.5 + 9.0 gives 29.
            stepWidth = (markerWidth + 0.5f + spacing).toInt()
        }
    }

    fun setMaxCount(count: Int) {
        // An unchanged count skips the relayout.
        if (pageCount != count) {
            pageCount = count
            updateMinimumSize()
        }
    }

    fun setPage(index: Int) {
        // Only drawing depends on the active page; no range check, so an index outside 0 until
        // pageCount selects no marker unless includePrevious fills them all.
        if (activePage != index) {
            activePage = index
            invalidate()
        }
    }

    protected fun drawMarker(canvas: Canvas?, bounds: Rect?) {
        if (canvas == null) return
        markerDrawable?.bounds = bounds!!
        markerDrawable?.draw(canvas)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val marker = markerDrawable
        if (marker != null) {
            // Halves the free vertical space to centre the row; height 40, no padding, minimum 20
            // puts the top at 10.
            bounds.top = paddingTop + ((height - paddingTop - paddingBottom - suggestedMinimumHeight) shr 1)
            bounds.bottom = bounds.top + marker.intrinsicHeight

            // The +1 rounds an odd leftover up; width 141, no padding, minimum 136 gives start
            // (142 - 136) shr 1 = 3.
            val start: Int = (paddingLeft + ((width + 1 - paddingLeft - paddingRight - suggestedMinimumWidth) shr 1))
            // Shadows the spacing property: here it is the full step between marker starts.
            val spacing = stepWidth
            val count = pageCount

            for (i in 0 until count) {
                val contains = if (includePrevious) i <= activePage else i == activePage
                // The same drawable is drawn for every page, so state and tint must be reset on
                // each pass.
                marker.state = if (contains) View.SELECTED_STATE_SET else View.EMPTY_STATE_SET
                if (markerColorStateList != null) {
                    marker.setColorFilter(markerColorStateList!!.getColorForState(if (contains) View.SELECTED_STATE_SET else View.EMPTY_STATE_SET, markerColorStateList!!.defaultColor), PorterDuff.Mode.SRC_IN)
                }
                bounds.left = start + i * spacing
                bounds.right = bounds.left + markerWidth
                drawMarker(canvas, bounds)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize(suggestedMinimumWidth, widthMeasureSpec),
                resolveSize(suggestedMinimumHeight, heightMeasureSpec))
    }

    companion object {

        private val logger: Logger = LoggerFactory.getLogger(DalreraDotStepperView::class.java)
    }
}
