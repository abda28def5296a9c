/*
 * Pairs a drawable with its visibility flag as an immutable value with structural equality.
 */
package app.model

import android.graphics.drawable.Drawable

data class DrawableState(
    val drawable: Drawable,
    val visible: Boolean
)
