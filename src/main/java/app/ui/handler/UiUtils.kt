/*
 * Exposes a drawable's intrinsic size as a Compose Size, which is Unspecified when either
 * dimension is negative, and a lazily created Handler on the main looper.
 */
package app.ui.handler

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.geometry.Size

internal val Drawable.size: Size
    get() = intrinsicSize

internal val mainHandler: Handler
    get() = mainHandlerInstance

private val Drawable.intrinsicSize: Size
    get() = if (intrinsicWidth >= 0 && intrinsicHeight >= 0) Size(intrinsicWidth.toFloat(), intrinsicHeight.toFloat()) else Size.Unspecified


private val mainHandlerInstance by lazy(LazyThreadSafetyMode.NONE) { Handler(Looper.getMainLooper()) }
