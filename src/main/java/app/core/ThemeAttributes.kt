/*
 * Resolves one theme attribute from a Context's current theme into either a colour or a pixel
 * offset. Both lookups write the attribute into the same shared one-slot array just before reading
 * it.
 */
package app.core

import android.content.Context

object ThemeAttributes {

    // Single-entry attribute array reused for every lookup
    private val attrIndexBuffer: IntArray = IntArray(1)

    fun getColorAttr(context: Context, attr: Int): Int {
        attrIndexBuffer[0] = attr
        // Passing a null AttributeSet resolves the value from the theme alone. An attribute that
        // does not resolve yields the default 0.
        val array = context.obtainStyledAttributes(null, attrIndexBuffer)
        try {
            return array.getColor(0, 0)
        } finally {
            // Recycling inside finally returns the TypedArray even if the getter throws.
            array.recycle()
        }
    }

    fun getDimensionAttr(context: Context, attr: Int): Int {
        attrIndexBuffer[0] = attr
        val array = context.obtainStyledAttributes(null, attrIndexBuffer)
        try {
            return array.getDimensionPixelOffset(0, 0)
        } finally {
            array.recycle()
        }
    }
}
