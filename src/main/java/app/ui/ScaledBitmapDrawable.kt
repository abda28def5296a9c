/*
 * Fills its bounds with a solid color and draws an optional bitmap through a matrix that fits it
 * inside a centered inner frame. setBounds shrinks the frame by the resource scale factor and
 * recomputes the matrix, and draw only replays it.
 */
package app.ui

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import app.base.ResourceIdsGroupX
import kotlin.math.min
import org.slf4j.LoggerFactory

/**
 * A simple drawable that will scale the inset bitmap center in on it, ensuring its aspect ratio both on width and height
 *
 */
class ScaledBitmapDrawable(res: Resources, color: Int) : Drawable() {
    companion object {
        private val LOG = LoggerFactory.getLogger(ScaledBitmapDrawable::class.java)

        private fun centerBitmap(matrix: Matrix, bitmap: Bitmap, scale: Float, frameWidth: Int, frameHeight: Int, offsetX: Float, offsetY: Float) {
            val dx = (frameWidth - scale * bitmap.width) / 2 - offsetX
            val dy = (frameHeight - scale * bitmap.height) / 2 - offsetY
            matrix.postTranslate(dx, dy)
        }

        fun fitBitmap(matrix: Matrix, bitmap: Bitmap, frameWidth: Int, frameHeight: Int, offsetX: Float, offsetY: Float) {
            // Uses the smaller ratio so the whole bitmap fits, then adds 0.01: a 400x100 bitmap in
            // a 200x100 frame gets min(0.5, 1) = 0.5, raised to 0.51.
            val scale = min(frameWidth * 1F / bitmap.width, frameHeight * 1F / bitmap.height)
            val scaleUp = 100 * scale + 1
            val upscale = scaleUp / 100F
            // setScale replaces the previous matrix, so repeated setBounds calls don't accumulate
            // transforms.
            matrix.setScale(upscale, upscale)
            centerBitmap(matrix, bitmap, upscale, frameWidth, frameHeight, offsetX, offsetY)
        }
    }

    private var frameWidth = 0
    private var frameHeight = 0
    private var bitmap: Bitmap? = null
    private val backgroundColor: Int
    private val matrix: Matrix = Matrix()
    private val paint: Paint = Paint()
    private val scale: Float = 1F / res.getInteger(ResourceIdsGroupX.bitmapScaleFactor)
    /**
     * Half the leftover margin: if the resource gives 2, scale is 0.5 and offset 0.25, so a 400px
     * wide frame becomes a 200px inner frame shifted right by 100px.
     */
    private val offset: Float = (1 - scale) / 2

    init {
        backgroundColor = ResourcesCompat.getColor(res, color, null)
    }

    override fun draw(canvas: Canvas) {

        canvas.drawColor(backgroundColor)

        bitmap?.let {
            canvas.drawBitmap(it, matrix, paint)
        }
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int {
        return PixelFormat.OPAQUE
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        frameWidth = right - left
        frameHeight = bottom - top
        // With no bitmap, only the frame size is recorded and the matrix is left as it was.
        bitmap?.let {
            fitBitmap(matrix, it, (frameWidth * scale).toInt(), (frameHeight * scale).toInt(), -frameWidth * offset, -frameHeight * offset)
            invalidateSelf()
        }
    }
}
