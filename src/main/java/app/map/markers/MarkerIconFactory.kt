/*
 * Draws small circular map marker bitmaps on a Canvas: lettered badges in several color schemes,
 * and a ringed position marker with an optional heading arrow. Every lettered badge comes from one
 * private drawing routine that takes a label, a label color and a ring color. Each public getter
 * fixes those three values, builds its bitmap on the first call, stores it in its own field and
 * returns that same instance on later calls. The heading marker is drawn fresh on each call and is
 * not cached. Sizes are given in dp and converted to pixels through DensityUtils.
 */
package app.map.markers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.text.TextPaint
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import app.util.DensityUtils
import com.tortevio.vallevel.R

class MarkerIconFactory(
    private val context: Context
) {
    /**
     * Per-variant cache: each field stays null until its getter first runs, then holds the bitmap
     * that getter returns from then on; nothing here clears or replaces them.
     */
    private var workAIcon: Bitmap? = null
    private var privateAIcon: Bitmap? = null
    private var workBIcon: Bitmap? = null
    private var privateBIcon: Bitmap? = null
    private var workAIconNeutral: Bitmap? = null
    private var privateAIconNeutral: Bitmap? = null
    private var workBIconNeutral: Bitmap? = null
    private var privateBIconNeutral: Bitmap? = null
    private var blackPIcon: Bitmap? = null

    /**
     * Builds a 24dp square holding a disk in fillColor, a white disk 2dp smaller in radius on top
     * of it, and the label in color. The white disk covers all but a 2dp outer band, so fillColor
     * shows only as a ring; for a 72 px bitmap the ring runs from radius 36 inward by the 2dp
     * width in pixels.
     */
    private fun createCircleLabelBitmap(label: String, color: Int, fillColor: Int): Bitmap {
        val bitmapSize = DensityUtils.dpToPx(24.0).toInt()
        val iconBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(iconBitmap)

        // Fills the bitmap with fully transparent black so the corners outside the disk stay
        // see-through on the map.
        canvas.drawARGB(0, 0, 0, 0)

        val circlePaint = Paint().apply {
            isAntiAlias = true
            this.color = fillColor
        }
        val radius = bitmapSize / 2f
        canvas.drawCircle(radius, radius, radius, circlePaint)

        val innerCirclePaint = Paint().apply {
            isAntiAlias = true
            this.color = Color.WHITE
        }
        canvas.drawCircle(radius, radius, radius - DensityUtils.dpToPx(2.0).toFloat(), innerCirclePaint)

        val textPaint = TextPaint().apply {
            isAntiAlias = true
            this.color = color
            textSize = DensityUtils.dpToPx(9.0).toFloat()
            textAlign = Paint.Align.CENTER
        }

        // Vertically centers the label around the canvas midline
        val textOffset = canvas.height / 2 - (textPaint.descent() + textPaint.ascent()) / 2
        // drawText takes a baseline, and ascent is negative, so subtracting the mean of descent
        // and ascent moves the baseline down by half the glyph height; for a 72 px canvas with
        // ascent -21 and descent 5 the baseline is 36 + 8 = 44. The offset is truncated to whole
        // pixels, and x uses integer halving, so an odd width shifts the text half a pixel left.
        canvas.drawText(label, (canvas.width / 2).toFloat(), textOffset.toInt().toFloat(), textPaint)

        return iconBitmap
    }

    fun getPrivateBIcon(): Bitmap? {
        if (privateBIcon == null)
            privateBIcon = createCircleLabelBitmap(
                "B",
                ContextCompat.getColor(context, R.color.StandardPrivateColor),
                ContextCompat.getColor(context, R.color.StandardPrivateColor)
            )
        return privateBIcon
    }

    /**
     * Neutral variant: the letter keeps the private color and only the ring switches to the
     * neutral marker color.
     */
    fun getPrivateBIconNeutral(): Bitmap? {
        if (privateBIconNeutral == null)
            privateBIconNeutral = createCircleLabelBitmap(
                "B",
                ContextCompat.getColor(context, R.color.StandardPrivateColor),
                ContextCompat.getColor(context, R.color.map_marker_neutral_color)
            )
        return privateBIconNeutral
    }

    fun getWorkBIcon(): Bitmap? {
        if (workBIcon == null)
            workBIcon = createCircleLabelBitmap(
                "B",
                ContextCompat.getColor(context, R.color.StandardWorkColor),
                ContextCompat.getColor(context, R.color.StandardWorkColor)
            )
        return workBIcon
    }

    fun getWorkBIconNeutral(): Bitmap? {
        if (workBIconNeutral == null)
            workBIconNeutral = createCircleLabelBitmap(
                "B",
                ContextCompat.getColor(context, R.color.StandardWorkColor),
                ContextCompat.getColor(context, R.color.map_marker_neutral_color)
            )
        return workBIconNeutral
    }

    fun getPrivateAIcon(): Bitmap? {
        if (privateAIcon == null)
            privateAIcon = createCircleLabelBitmap(
                "A",
                ContextCompat.getColor(context, R.color.StandardPrivateColor),
                ContextCompat.getColor(context, R.color.StandardPrivateColor)
            )
        return privateAIcon
    }

    fun getPrivateAIconNeutral(): Bitmap? {
        if (privateAIconNeutral == null)
            privateAIconNeutral = createCircleLabelBitmap(
                "A",
                ContextCompat.getColor(context, R.color.StandardPrivateColor),
                ContextCompat.getColor(context, R.color.map_marker_neutral_color)
            )
        return privateAIconNeutral
    }

    fun getWorkAIcon(): Bitmap? {
        if (workAIcon == null)
            workAIcon = createCircleLabelBitmap(
                "A",
                ContextCompat.getColor(context, R.color.StandardWorkColor),
                ContextCompat.getColor(context, R.color.StandardWorkColor)
            )
        return workAIcon
    }

    fun getWorkAIconNeutral(): Bitmap? {
        if (workAIconNeutral == null)
            workAIconNeutral = createCircleLabelBitmap(
                "A",
                ContextCompat.getColor(context, R.color.StandardWorkColor),
                ContextCompat.getColor(context, R.color.map_marker_neutral_color)
            )
        return workAIconNeutral
    }

    /**
     * Letter and ring are both black, unlike the other badges, which use the private or work
     * colors.
     */
    fun getBlackPIcon(): Bitmap? {
        if (blackPIcon == null)
            blackPIcon = createCircleLabelBitmap(
                "P",
                ContextCompat.getColor(context, R.color.Black),
                ContextCompat.getColor(context, R.color.Black)
            )
        return blackPIcon
    }

    /**
     * Draws a 32dp marker of concentric disks and, when rotationAngle is not null, a small
     * outward-pointing triangle. With the 2dp stroke s, the radii are center minus s (white),
     * minus 2s (color), minus 3s (white) and minus 5s (color): in dp 14, 12, 10 and 6 around a
     * center of 16, leaving a white band 12-14, a colored band 10-12, a white band 6-10 and a
     * colored core. resourceId is resolved to a color each time it is painted.
     */
    fun createHeadingMarkerBitmap(@ColorRes resourceId: Int, rotationAngle: Int?): Bitmap {
        val bitmapSize = DensityUtils.dpToPx(32.0).toInt()
        val centerX = bitmapSize / 2f
        val centerY = bitmapSize / 2f
        val strokeWidth = DensityUtils.dpToPx(2.0).toFloat()

        val iconBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(iconBitmap)

        canvas.drawARGB(0, 0, 0, 0)

        val outerWhiteCirclePaint = Paint().apply {
            isAntiAlias = true
            color = ContextCompat.getColor(context, R.color.White)
        }

        canvas.drawCircle(centerX, centerY, centerX - strokeWidth, outerWhiteCirclePaint)

        // Heading arrow at the top edge, rotated around the center
        rotationAngle?.let {
            // The triangle runs from its tip at the top edge (y 0) down to 5dp and is 8dp wide at
            // its base. The colored disk's top lies at 4dp, so the base merges into that disk and
            // the tip crosses the white band.
            val trianglePath = Path()
            val triangleHalfWidth = DensityUtils.dpToPx(4.0).toFloat()
            val triangleHeight = DensityUtils.dpToPx(5.0).toFloat()
            trianglePath.moveTo(centerX, 0f)
            trianglePath.lineTo(centerX - triangleHalfWidth, triangleHeight)
            trianglePath.lineTo(centerX + triangleHalfWidth, triangleHeight)
            trianglePath.lineTo(centerX, 0f)
            trianglePath.close()

            val trianglePaint = Paint().apply {
                style = Paint.Style.FILL_AND_STROKE
                isAntiAlias = true
                color = ContextCompat.getColor(context, resourceId)
            }

            // Canvas.rotate takes degrees and turns positive values clockwise around the center,
            // so 0 points the tip up and 90 to the right. The rotation is never undone, but
            // everything drawn after it is a circle on the same center, which rotation leaves
            // unchanged.
            canvas.rotate(it.toFloat(), centerX, centerY)
            canvas.drawPath(trianglePath, trianglePaint)
        }

        val colorBorderCirclePaint = Paint().apply {
            isAntiAlias = true
            color = ContextCompat.getColor(context, resourceId)
        }

        canvas.drawCircle(centerX, centerY, centerX - 2 * strokeWidth, colorBorderCirclePaint)

        val whiteBorderCirclePaint = Paint().apply {
            isAntiAlias = true
            color = ContextCompat.getColor(context, R.color.White)
        }

        canvas.drawCircle(centerX, centerY, centerX - 3 * strokeWidth, whiteBorderCirclePaint)

        val innerColorCirclePaint = Paint().apply {
            isAntiAlias = true
            color = ContextCompat.getColor(context, resourceId)
        }

        // Stopping at center minus 5 strokes leaves a white band two strokes wide between this
        // core and the colored ring.
        canvas.drawCircle(centerX, centerY, centerX - 5 * strokeWidth, innerColorCirclePaint)

        return iconBitmap
    }
}
