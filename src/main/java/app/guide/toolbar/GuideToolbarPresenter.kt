/*
 * Drives the program guide toolbar: it shows the controls a mode allows and opens a drop-down
 * drawer, a RecyclerView over a blur backdrop, that lists days, hours or thematics. A tap on a
 * control puts a new adapter in the one shared recycler, sets its side and width through
 * ConstraintSet, then animates drawer and blur in. Picking an item, or any click while the drawer
 * is open, runs hideOverlay, which animates both out and releases the adapter once the slide ends.
 * Selections update the stored calendar or current thematic and are passed to the ToolbarListener.
 */
package app.guide.toolbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.annotation.DimenRes
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.ColorResources
import app.base.Dimens
import app.base.Drawables
import app.base.ResourceIds
import app.base.ViewIds
import app.core.ThemeAttributes
import app.extension.setGone
import app.extension.setVisible
import app.ui.binding.CardContentBinding
import org.slf4j.LoggerFactory
import com.dalrera.android.tv.live.model.ChannelThematic
import java.util.Calendar

/**
 * Acts as the click listener for the blur and for whichever controls the current mode enables, and
 * as the selection callback for every adapter it creates.
 */
class GuideToolbarPresenter(private val binding: CardContentBinding, private var listener: ToolbarListener?) :
    View.OnClickListener, DayAdapter.OnDaySelectedListener, HourAdapter.OnHourSelectedListener,
    ThematicAdapter.OnThematicSelectedListener {

    companion object {
        private val LOG = LoggerFactory.getLogger(GuideToolbarPresenter::class.java)
    }

    /**
     * Seeded with the current time at construction and passed as the starting time to DayAdapter
     * and HourAdapter; each day or hour pick overwrites it with the full timestamp the adapter
     * reports.
     */
    private val calendar = Calendar.getInstance()

    /**
     * Choices handed to ThematicAdapter; empty until setThematics is called.
     */
    private var thematics: List<ChannelThematic> = emptyList()
    /**
     * Current selection; stays null until setThematic is called, or setThematics is called with a
     * non-empty list.
     */
    private var thematic: ChannelThematic? = null

    // Elevation visibility before the drawer was opened
    private var elevationVisible = false

    /**
     * Label shown on the next toggle while it is selected; starts from the resource string and is
     * replaced by setPreviousLabel.
     */
    private var previousLabel: String = binding.root.context.getString(ResourceIds.guide_toolbar_previous)

    init {
        // A tap on the blur reaches onClick while the drawer is open and closes the overlay there,
        // so tapping outside the drawer dismisses it.
        binding.guideToolbarDrawerBlur.setOnClickListener(this)
        binding.guideToolbarDrawerBlur.background =
            ContextCompat.getDrawable(binding.root.context, Drawables.guide_toolbar_blur_background)
        binding.guideToolbarDrawerRecycler.layoutManager = LinearLayoutManager(binding.root.context)
        binding.guideToolbarDrawerRecycler.isNestedScrollingEnabled = true
    }

    /**
     * Set the current selected thematic on the toolbar
     */
    fun setThematic(thematic: ChannelThematic) {
        // Only updates state and text; unlike onThematicSelected, the listener is not notified.
        this.thematic = thematic
        binding.guideToolbarThematicText.text = thematic.name
    }

    /**
     * Set the list of possible thematic choice
     */
    fun setThematics(thematics: List<ChannelThematic>) {
        this.thematics = thematics
        (binding.guideToolbarDrawerRecycler.adapter as? ThematicAdapter)?.setThematics(thematics)
        // An existing selection is kept; with an empty list the thematic stays null and the text
        // is set to null.
        if (this.thematic == null) {
            this.thematic = this.thematics.firstOrNull()
            binding.guideToolbarThematicText.text = this.thematic?.name
        }
    }

    /**
     * Force the elevation view to be visible/gone on the view for this toolbar
     */
    fun setElevationVisible(visible: Boolean) {
        if (visible) {
            binding.guideToolbarElevation.setVisible()
        } else {
            binding.guideToolbarElevation.setGone()
        }
    }

    /**
     * Set the selected state of the next toggle and update its label and icon
     */
    fun setNextSelected(selected: Boolean) {
        binding.guideToolbarNextText.isSelected = selected
        // While selected, the toggle offers the way back, so it shows the previous label and icon.
        if (selected) {
            binding.guideToolbarNextText.text = previousLabel
            binding.guideToolbarNextText.setCompoundDrawablesWithIntrinsicBounds(
                0, 0,
                Drawables.ic_previous, 0
            )
        } else {
            binding.guideToolbarNextText.setText(ResourceIds.guide_toolbar_next)
            binding.guideToolbarNextText.setCompoundDrawablesWithIntrinsicBounds(
                0, 0,
                Drawables.ic_next, 0
            )
        }
    }

    /**
     * Show the correct button/component for the target mode
     */
    fun setMode(type: ToolbarMode) {
        // Closes any open drawer first, so the drawer cannot stay open for a control this mode may
        // hide.
        if (isDrawerVisible()) {
            hideOverlay()
        }
        // Each branch clears the click listener of every control it hides, so a hidden control can
        // never open a drawer.
        when (type) {
            ToolbarMode.ONLY_THEMATIC -> {
                binding.guideToolbarThematic.setOnClickListener(this)

                binding.guideToolbarNextText.setOnClickListener(null)
                binding.guideToolbarDayIcon.setOnClickListener(null)
                binding.guideToolbarHourIcon.setOnClickListener(null)

                binding.guideToolbarThematic.setVisible()

                binding.guideToolbarNextText.setGone()
                binding.guideToolbarDayIcon.setGone()
                binding.guideToolbarHourIcon.setGone()
            }
            ToolbarMode.THEMATIC_AND_NEXT -> {
                binding.guideToolbarThematic.setOnClickListener(this)
                binding.guideToolbarNextText.setOnClickListener(this)

                binding.guideToolbarDayIcon.setOnClickListener(null)
                binding.guideToolbarHourIcon.setOnClickListener(null)

                binding.guideToolbarThematic.setVisible()
                binding.guideToolbarNextText.setVisible()

                binding.guideToolbarDayIcon.setGone()
                binding.guideToolbarHourIcon.setGone()
            }
            ToolbarMode.THEMATIC_AND_CALENDAR -> {
                binding.guideToolbarThematic.setOnClickListener(this)

                binding.guideToolbarNextText.setOnClickListener(null)
                binding.guideToolbarDayIcon.setOnClickListener(this)
                binding.guideToolbarHourIcon.setOnClickListener(this)

                binding.guideToolbarThematic.setVisible()

                binding.guideToolbarNextText.setGone()
                binding.guideToolbarDayIcon.setVisible()
                binding.guideToolbarHourIcon.setVisible()
            }
        }
    }

    /**
     * With updateText false only the stored label changes; it appears the next time
     * setNextSelected(true) runs.
     */
    fun setPreviousLabel(previousLabel: String, updateText: Boolean) {
        this.previousLabel = previousLabel
        if (updateText) {
            binding.guideToolbarNextText.text = previousLabel
        }
    }

    override fun onClick(v: View) {
        // Called on every click, including the one that only closes the drawer.
        listener?.onToolbarTouched()
        // While a drawer is open, tapping another control closes the overlay rather than switching
        // to that control's drawer.
        if (isDrawerVisible()) {
            hideOverlay()
            return
        }

        // Show clicked component adapter
        when (v.id) {
            ViewIds.guide_toolbar_thematic -> {
                showThematicAdapter()
            }
            ViewIds.guide_toolbar_day_icon -> {
                showDayAdapter()
            }
            ViewIds.guide_toolbar_hour_icon -> {
                showHourAdapter()
            }
            ViewIds.guide_toolbar_next_text -> {
                toggleNext()
            }
            else -> {
                hideOverlay()
            }
        }
    }

    override fun onDaySelected(time: Long) {
        // The full timestamp is kept, so a later hour drawer opens on the chosen day, and the
        // reverse.
        calendar.timeInMillis = time
        listener?.onTimeChanged(time)
        hideOverlay()
    }

    override fun onHourSelected(time: Long) {
        calendar.timeInMillis = time
        listener?.onTimeChanged(time)
        hideOverlay()
    }

    override fun onThematicSelected(thematic: ChannelThematic) {
        // Notify the thematic changed if needed
        if (thematic != this.thematic) {
            this.thematic = thematic
            binding.guideToolbarThematicText.text = thematic.name
            listener?.onThematicChanged(thematic)
        }

        hideOverlay()
    }

    /**
     * The drawer counts as open until the hide animation ends and sets it gone, so clicks during
     * the 250 ms slide-out still only close.
     */
    private fun isDrawerVisible() = binding.guideToolbarDrawerRecycler.visibility == View.VISIBLE

    /**
     * The adapter is released before it is detached from the recycler.
     */
    private fun releaseAdapter() {
        (binding.guideToolbarDrawerRecycler.adapter as? Releasable)?.release()
        binding.guideToolbarDrawerRecycler.adapter = null
    }

    private fun showDrawer() {
        binding.guideToolbarDrawerRecycler.setVisible()
        // Starts one full height above its resting place; with a height of 400 px it slides from
        // -400 to 0 over 250 ms.
        binding.guideToolbarDrawerRecycler.translationY = -binding.guideToolbarDrawerRecycler.height.toFloat()
        binding.guideToolbarDrawerRecycler.animate().translationY(0F).setListener(object :
            AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after a cancel as well, so this flag keeps the drawer
            // shadows hidden when the slide-in did not finish.
            private var cancelled = false

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (!cancelled) {
                    binding.guideToolbarDrawerRecyclerElevations.setVisible()
                }
            }
        }).setDuration(250)
    }

    private fun hideDrawer() {
        // Shadows go at once so they do not trail the drawer as it slides up.
        binding.guideToolbarDrawerRecyclerElevations.setGone()
        binding.guideToolbarDrawerRecycler.animate().translationY(-binding.guideToolbarDrawerRecycler.height.toFloat())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    binding.guideToolbarDrawerRecycler.setGone()
                    // The adapter is released only after the slide ends, so its items stay drawn
                    // while the drawer moves.
                    releaseAdapter()
                }
            }).setDuration(250)
    }

    private fun showBlur() {
        // Reset to transparent so the fade always starts from 0, even if a hide fade was only part
        // done.
        binding.guideToolbarDrawerBlur.alpha = 0F
        binding.guideToolbarDrawerBlur.setVisible()
        // A ViewPropertyAnimator keeps its last listener, so clearing it stops hideBlur's listener
        // from hiding the blur at the end of this fade-in.
        binding.guideToolbarDrawerBlur.animate().alpha(1F).setListener(null).setDuration(150)
    }

    private fun hideBlur() {
        binding.guideToolbarDrawerBlur.alpha = 1F
        binding.guideToolbarDrawerBlur.animate().alpha(0F).setListener(object :
            AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                binding.guideToolbarDrawerBlur.setGone()
            }
        }).setDuration(150)
    }

    private fun hideOverlay() {
        hideDrawer()
        hideBlur()
        // The elevation is hidden again only if it was hidden before the drawer opened.
        if (!elevationVisible) {
            binding.guideToolbarElevation.setGone()
        }

        // Reset the tint of all toolbar icons
        tintThematic(true)
        tintDayIcon(true)
        tintHourIcon(true)
    }

    /**
     * The day icon keeps its primary color while the other icons are dimmed, which marks the
     * control that owns the drawer.
     */
    private fun showDayAdapter() {
        binding.guideToolbarDrawerRecycler.adapter = DayAdapter(
            binding.root.context, calendar.timeInMillis,
            this
        )
        showCalendarLayout()
        tintThematic(false)
        tintHourIcon(false)
    }

    private fun showThematicAdapter() {
        binding.guideToolbarDrawerRecycler.adapter =
            ThematicAdapter(binding.root.context, thematic, thematics, this)
        showThematicLayout()
        tintDayIcon(false)
        tintHourIcon(false)
    }

    private fun showHourAdapter() {
        binding.guideToolbarDrawerRecycler.adapter = HourAdapter(calendar.timeInMillis, this)
        showCalendarLayout()
        tintThematic(false)
        tintDayIcon(false)
    }

    private fun setRecyclerWidth(@DimenRes dimenRes: Int) {
        // The width comes from a dimension resource and is set in pixels.
        binding.guideToolbarDrawerRecycler.layoutParams.width = binding.root.context.resources.getDimensionPixelSize(dimenRes)
    }

    private fun setRecyclerBias(bias: Float) {
        // Cloning copies the root's current constraints, so only the bias changes; 0 pins the
        // drawer to the start side and 1 to the end side.
        val set = ConstraintSet()
        set.clone(binding.root)
        set.setHorizontalBias(binding.guideToolbarDrawerRecycler.id, bias)
        set.applyTo(binding.root)
    }

    private fun showThematicLayout() {
        // Records the elevation state before opening, so hideOverlay can restore it.
        elevationVisible = binding.guideToolbarElevation.visibility == View.VISIBLE

        // Thematic drawer sits at the start side with its own width.
        setRecyclerBias(0F)
        setRecyclerWidth(Dimens.guide_toolbar_thematic_drawer_width)

        if (!elevationVisible) {
            binding.guideToolbarElevation.setVisible()
        }

        showDrawer()
        showBlur()
    }

    private fun showCalendarLayout() {
        elevationVisible = binding.guideToolbarElevation.visibility == View.VISIBLE

        // Day and hour drawers share the end side and one width.
        setRecyclerBias(1F)
        setRecyclerWidth(Dimens.guide_toolbar_calendar_drawer_width)

        if (!elevationVisible) {
            binding.guideToolbarElevation.setVisible()
        }

        showDrawer()
        showBlur()
    }

    /**
     * Set or reset the thematic toolbar icon tint state (used to put it in focus or not)
     */
    private fun tintThematic(selected: Boolean) {
        // Both colors are resolved on each call; true gives colorPrimary and false gives the
        // unselected color.
        val colorUnselected = ContextCompat.getColor(
            binding.root.context,
            ColorResources.toolbar_icon_unselected
        )
        val colorSelected = ThemeAttributes.getColorAttr(binding.root.context, android.R.attr.colorPrimary)
        // Icon and text get the same color, so the thematic control dims as one piece.
        binding.guideToolbarThematicIcon.setColorFilter(if (selected) colorSelected else colorUnselected)
        binding.guideToolbarThematicText.setTextColor(if (selected) colorSelected else colorUnselected)
    }

    /**
     * Set or reset the hour toolbar icon tint state (used to put it in focus or not)
     */
    private fun tintHourIcon(selected: Boolean) {
        val colorUnselected = ContextCompat.getColor(
            binding.root.context,
            ColorResources.toolbar_icon_unselected
        )
        val colorSelected = ThemeAttributes.getColorAttr(binding.root.context, android.R.attr.colorPrimary)
        binding.guideToolbarHourIcon.setColorFilter(if (selected) colorSelected else colorUnselected)
    }

    /**
     * Set or reset the day toolbar icon tint state (used to put it in focus or not)
     */
    private fun tintDayIcon(selected: Boolean) {
        val colorUnselected = ContextCompat.getColor(
            binding.root.context,
            ColorResources.toolbar_icon_unselected
        )
        val colorSelected = ThemeAttributes.getColorAttr(binding.root.context, android.R.attr.colorPrimary)
        binding.guideToolbarDayIcon.setColorFilter(if (selected) colorSelected else colorUnselected)
    }

    private fun toggleNext() {
        // The new state is the inverse of the current one; the visuals are updated before the
        // listener hears of it.
        val next = !binding.guideToolbarNextText.isSelected
        setNextSelected(next)
        listener?.onNextToggled(next)
    }

    /**
     * Only onThematicChanged must be implemented; the other callbacks default to doing nothing.
     */
    interface ToolbarListener {
        fun onToolbarTouched() {}

        fun onTimeChanged(time: Long) {}

        fun onThematicChanged(thematic: ChannelThematic)

        fun onNextToggled(selected: Boolean) {}
    }

    /**
     * Chooses which controls setMode shows and makes clickable; the thematic control is visible in
     * every mode.
     */
    enum class ToolbarMode {
        ONLY_THEMATIC, THEMATIC_AND_NEXT, THEMATIC_AND_CALENDAR
    }
}
