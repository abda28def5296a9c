/*
 * Small View helpers for visibility, margins, click handling and enlarging the touch target.
 * extendTouchArea converts dp to pixels and installs a TouchDelegate on the parent after the
 * parent has been laid out, which is when the child's hit rect is known.
 */
package app.extension

import android.content.res.Resources
import android.graphics.Rect
import android.util.TypedValue
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup

internal fun View.setGone() {
    this.visibility = View.GONE
}

internal fun View.setInvisible() {
    this.visibility = View.INVISIBLE
}

internal fun View.setVisible() {
    this.visibility = View.VISIBLE
}

internal fun View.extendTouchArea(dp: Float) {
    // The conversion uses the system display metrics; for example, 8dp at density 2 is 16px.
    val extendPx = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics
    ).toInt()
    // The view must already have a parent, otherwise this cast throws.
    val parentView = parent as View
    // Hit rect is only known once the parent has been laid out
    parentView.post {
        applyTouchDelegate(this, extendPx, parentView)
    }
}

private fun applyTouchDelegate(view: View, extendPx: Int, parentView: View) {
    val rect = Rect()
    view.getHitRect(rect)
    rect.top -= extendPx
    rect.left -= extendPx
    rect.bottom += extendPx
    rect.right += extendPx
    // Each side grows by extendPx, so a 40x40 hit rect with 16px becomes 72x72. A parent holds a
    // single touch delegate, so extending another child of the same parent replaces this one.
    parentView.touchDelegate = TouchDelegate(rect, view)
}

internal fun View.setMargins(
    start: Int? = null,
    top: Int? = null,
    end: Int? = null,
    bottom: Int? = null
) {
    // The layout params must be MarginLayoutParams or this cast throws. Null arguments keep the
    // current margin, and start and end map to the left and right margins.
    val params = this.layoutParams as ViewGroup.MarginLayoutParams
    params.setMargins(
        start ?: params.leftMargin,
        top ?: params.topMargin,
        end ?: params.rightMargin,
        bottom ?: params.bottomMargin
    )
    // Reassigning the params makes the view request a new layout, so the new margins take effect.
    this.layoutParams = params
}

fun View.setOnSafeClickListener(onSafeClick: (View) -> Unit) {
    this.setOnClickListener(SafeClickListener { view -> onSafeClick(view) })
}
