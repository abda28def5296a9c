package app.broadcast.rail

import android.view.View
import app.extension.extendTouchArea
import app.extension.setGone
import app.extension.setVisible

/** The rows' call form of app.extension's view helpers: setVisible(view), setGone(view), extendTouchArea(view, dp). */
internal fun setVisible(view: View) = view.setVisible()

internal fun setGone(view: View) = view.setGone()

internal fun extendTouchArea(view: View, dp: Float) = view.extendTouchArea(dp)
