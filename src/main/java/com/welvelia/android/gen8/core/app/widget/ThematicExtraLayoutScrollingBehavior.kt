/*
 * A scrolling behavior that keeps the AppBarLayout scrolling layout and also treats every
 * FrameLayout sibling as a dependency. It shrinks and fades those siblings out when positive
 * vertical scroll is consumed, and brings them back on negative scroll. hideView and showView
 * record a per-view state before animating, and the animator listeners clear it at the end, so
 * repeated scroll events do not restart an animation already heading the same way. Views that are
 * not laid out, or are in edit mode, switch at once.
 */
package com.welvelia.android.gen8.core.app.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import app.extension.setGone
import app.extension.setVisible
import com.google.android.material.appbar.AppBarLayout
import java.util.WeakHashMap

/**
 * Hides the FrameLayout dependencies on positive vertical scroll and
 * shows them back on negative vertical scroll.
 */
class ThematicExtraLayoutScrollingBehavior(context: Context, attrs: AttributeSet?): AppBarLayout.ScrollingViewBehavior(context, attrs) {

    companion object {
        const val HIDE_ANIM_DURATION = 200L
        const val SHOW_ANIM_DURATION = 200L

        /**
         * States: no animation running, hide animation running, show animation running.
         */
        private const val BIT_HIDDEN_STATE_NONE = 0
        private const val BIT_HIDDEN_STATE_HIDE = 1
        private const val BIT_HIDDEN_STATE_SHOW = 2

        /**
         * Scale and alpha targets: 0 collapses and hides, 1 is full size and opaque.
         */
        private const val BIT_COMP_NONE_F = 0f
        private const val BIT_COMP_DEFAULT_F = 1f
    }

    /**
     * Shared across all views: set to the hide or show state when an animation starts on any of
     * them, and back to none when any animation ends.
     */
    var visibilityState = 0

    /** The same states as visibilityState, kept for each animated view on its own. */
    private val viewStates = WeakHashMap<View, Int>()

    /**
     * A view with no entry counts as not animating.
     */
    private fun stateOf(view: View): Int = viewStates[view] ?: BIT_HIDDEN_STATE_NONE

    private val Int.isVisible: Boolean
        get() {
            return this == View.VISIBLE
        }

    /** true when the view is already hidden or being hidden */
    private fun shouldHide(view: View): Boolean {
        // A visible view needs no hide unless a hide is already running; a non-visible view needs
        // none unless a show is running that would reveal it.
        if(view.visibility.isVisible) return stateOf(view) == BIT_HIDDEN_STATE_HIDE
        return stateOf(view) != BIT_HIDDEN_STATE_SHOW
    }

    /** true when the view is already shown or being shown */
    private fun shouldShow(view: View): Boolean {
        // Mirror of shouldHide: a visible view counts as shown unless it is being hidden, a
        // non-visible one only while its show runs.
        if(view.visibility.isVisible) return stateOf(view) != BIT_HIDDEN_STATE_HIDE
        return stateOf(view) == BIT_HIDDEN_STATE_SHOW
    }

    private fun canAnimate(view: View): Boolean {
        return ViewCompat.isLaidOut(view) && !view.isInEditMode
    }

    fun hideView(view: View) {
        if (shouldHide(view)) return
        // Cancelling runs the previous listener's end callback, which removes the view's state, so
        // the new state must be written after this call.
        view.animate().cancel()
        if (canAnimate(view)) {
            visibilityState = BIT_HIDDEN_STATE_HIDE
            viewStates[view] = BIT_HIDDEN_STATE_HIDE
            view.animate()
                    .scaleX(BIT_COMP_NONE_F)
                    .scaleY(BIT_COMP_NONE_F)
                    .alpha(BIT_COMP_NONE_F)
                    .setDuration(HIDE_ANIM_DURATION)
                    .setListener(HideAnimatorListener(view, this))
        } else {
            // Without layout, or in edit mode, the view is hidden at once and no state is
            // recorded.
            view.setGone()
        }
    }

    fun showView(view: View) {
        if (shouldShow(view)) return
        view.animate().cancel()
        if (canAnimate(view)) {
            visibilityState = BIT_HIDDEN_STATE_SHOW
            viewStates[view] = BIT_HIDDEN_STATE_SHOW
            // A hidden view starts the show from zero size and full transparency; a visible view
            // caught mid-hide grows back from where it stopped.
            if (!view.visibility.isVisible) {
                view.alpha = BIT_COMP_NONE_F
                view.scaleY = BIT_COMP_NONE_F
                view.scaleX = BIT_COMP_NONE_F
            }
            view.animate()
                    .scaleX(BIT_COMP_DEFAULT_F)
                    .scaleY(BIT_COMP_DEFAULT_F)
                    .alpha(BIT_COMP_DEFAULT_F)
                    .setDuration(SHOW_ANIM_DURATION)
                    .setListener(ShowAnimatorListener(view, this))
        } else {
            view.setVisible()
            view.alpha = BIT_COMP_DEFAULT_F
            view.scaleY = BIT_COMP_DEFAULT_F
            view.scaleX = BIT_COMP_DEFAULT_F
        }
    }

    /**
     * Any FrameLayout sibling becomes a dependency, which is what getDependencies returns in
     * onNestedScroll.
     */
    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return super.layoutDependsOn(parent, child, dependency) || dependency is FrameLayout
    }

    /*
   * Hides or shows the FrameLayout dependencies depending on the scroll direction.
  */
    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {

        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed)

        // Only consumed scroll counts; a dyConsumed of zero leaves the dependencies as they are.
        if (dyConsumed > 0) {
            val dependencies = coordinatorLayout.getDependencies(child)
            for (i in dependencies.indices) {
                val dependency = dependencies[i]
                if (dependency is FrameLayout) {
                    hideView(dependency)
                }
            }
        } else if (dyConsumed < 0) {
            val dependencies = coordinatorLayout.getDependencies(child)
            for (i in dependencies.indices) {
                val dependency = dependencies[i]
                if (dependency is FrameLayout) {
                    showView(dependency)
                }
            }
        }
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        // Accepting vertical scroll is what lets onNestedScroll reach this behavior.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type)
    }

    private class ShowAnimatorListener(private val view: View, private val behavior: ThematicExtraLayoutScrollingBehavior): AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {
            // Clearing the state lets the next hide proceed.
            behavior.visibilityState = BIT_HIDDEN_STATE_NONE
            behavior.viewStates.remove(view)
        }

        override fun onAnimationStart(animation: Animator) {
            view.setVisible()
        }

    }

    private class HideAnimatorListener(private val view: View, private val behavior: ThematicExtraLayoutScrollingBehavior): AnimatorListenerAdapter() {

        /**
         * Set when a show cancels this hide, so the end callback does not make the view gone
         * afterwards.
         */
        private var cancelled: Boolean = false

        override fun onAnimationCancel(animation: Animator) {
            cancelled = true
        }

        override fun onAnimationEnd(animation: Animator) {
            behavior.visibilityState = BIT_HIDDEN_STATE_NONE
            behavior.viewStates.remove(view)
            if (!cancelled) {
                view.setGone()
            }
        }

        override fun onAnimationStart(animation: Animator) {
            // The view stays visible while it shrinks.
            view.setVisible()
            cancelled = false
        }

    }
}
