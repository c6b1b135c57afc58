/*
 * Draws a full-size dim layer with a transparent rounded hole over a given rectangle and caches
 * the result in a bitmap. highlight stores the frame and radius and marks the cache stale, and
 * onLayout does the same after every layout so that a size change rebuilds it. dispatchDraw
 * rebuilds the bitmap when it is stale, recycled or missing, then draws it at the origin.
 */
package coachmark

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.View
import app.util.DensityUtils

class OverlayView(context: Context) : View(context) {

    var highlightFrame: RectF = RectF()
    var highlightCornerRadius: Double = 0.0
    /**
     * True while the cached bitmap may not match the current size or frame; only a drawOverlay
     * that creates a bitmap sets it to false.
     */
    var invalidated: Boolean = true

    var bitmap: Bitmap? = null

    override fun isInEditMode(): Boolean = true

    // Dims the whole view and cuts a transparent rounded hole over the highlight frame
    private fun drawOverlay() {
        val width = this.measuredWidth
        val height = this.measuredHeight

        // Before the view is measured there is nothing to draw; invalidated stays true, so the
        // next draw tries again.
        if (width <= 0 || height <= 0) {
            return
        }

        // The old bitmap is recycled before a new one replaces it, which frees its pixel memory.
        if (bitmap?.isRecycled == false) {
            bitmap?.recycle()
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        bitmap?.let {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.BLACK
                isAntiAlias = true
                // An alpha of 191 out of 255 makes the dim layer about three-quarters opaque.
                alpha = 191
            }

            val rect = RectF(0.0f, 0.0f, width.toFloat(), height.toFloat())
            val canvas = Canvas(it)
            canvas.drawRect(rect, paint)
            paint.color = Color.TRANSPARENT
            // SRC_OUT scales the source by the destination's inverse alpha; because the source is
            // transparent, every pixel the rounded rect covers ends at zero alpha.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
            // highlightCornerRadius is read as dp and converted here, so CoachMarkConfig's default
            // of 5.0 becomes a 5dp radius.
            val cornerRadius = DensityUtils.dpToPx(highlightCornerRadius)
            canvas.drawRoundRect(highlightFrame, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)
            invalidated = false
        }
    }

    fun highlight(rect: RectF, cornerRadius: Double) {
        highlightFrame = rect
        highlightCornerRadius = cornerRadius
        invalidated = true
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        bitmap?.let {
            if (invalidated || it.isRecycled) {
                drawOverlay()
            }
        } ?: drawOverlay()
        bitmap?.let {
            if (!it.isRecycled) {
                canvas.drawBitmap(it, 0.0f, 0.0f, null)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        invalidated = true
    }

}
