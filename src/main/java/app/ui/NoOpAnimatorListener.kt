/*
 * Implements every Animator.AnimatorListener callback as empty, so subclasses override only the
 * events they need.
 */
package app.ui

import android.animation.Animator

abstract class NoOpAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
