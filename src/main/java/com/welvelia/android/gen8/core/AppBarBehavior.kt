package com.welvelia.android.gen8.core

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import app.base.Dimens2
import com.google.android.material.appbar.AppBarLayout
import org.slf4j.LoggerFactory

/**
 * Custom behavior attached to the AppBar layout. While the tracked view is a RecyclerView, the layout is
 * elevated as long as that view can still scroll up, and its elevation is removed once the view is at its top.
 */
internal class AppBarBehavior(
    context: Context?,
    attrs: AttributeSet?
): CoordinatorLayout.Behavior<AppBarLayout>(context, attrs) {
    /**
     * Returning true for every axis and type accepts all nested scrolls, so onNestedPreScroll runs
     * for horizontal drags too. dy is never checked there.
     */
    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int,
    ): Boolean {
        return true
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int,
    ) {
        super.onNestedPreScroll(
            coordinatorLayout,
            child,
            target,
            dx,
            dy,
            consumed,
            type
        )
        // For any other target the elevation is left at whatever value it last had.
        if (target is RecyclerView) {

            // This is checked before the list moves by dy, so the result reflects the position
            // before this scroll step.
            child.elevation = if ( target.canScrollVertically(-1) ) {
                // The dimension is resolved to pixels again on each pre-scroll event.
                coordinatorLayout.context.resources.getDimension(Dimens2.elevation)
            } else {
                0f
            }

        }
    }

    private companion object {
        private val logger = LoggerFactory.getLogger(AppBarBehavior::class.java)
    }
}
