/*
 * Center-crops a bitmap to the aspect ratio of the requested size and rounds each corner with its
 * own radius. transform picks a crop box at the bitmap's own scale, positions the bitmap in it
 * through a shader matrix, and fills a rounded-rectangle path with that shader, so everything
 * outside the path stays transparent. The four radii drive the corner shape, the cache key, equals
 * and hashCode alike, so two instances with equal radii are interchangeable.
 */
package app.image.transform

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader
import androidx.core.graphics.createBitmap
import coil.decode.DecodeUtils
import coil.size.Scale
import coil.size.Size
import app.image.size.isOriginal
import app.support.safeConfig
import app.support.toPx
import kotlin.math.roundToInt

/** An [ImageTransformation] that crops an image with round corners. */
class RoundedCornersTransformation(
    val topLeft: Float = 0f,
    val topRight: Float = 0f,
    val bottomLeft: Float = 0f,
    val bottomRight: Float = 0f
) : ImageTransformation {

    /**
     * Applies one radius to all four corners.
     */
    constructor(radius: Float) : this(radius, radius, radius, radius)

    init {
        // A negative radius throws IllegalArgumentException at construction; a zero radius gives a
        // square corner.
        require(topLeft >= 0f && topRight >= 0f && bottomLeft >= 0f && bottomRight >= 0f) {
            "All radii must be >= 0."
        }
    }

    //region ImageTransformation
    override val cacheKey: String = "${RoundedCornersTransformation::class.java.name}-${topLeft},${topRight},${bottomLeft},${bottomRight}"

    override suspend fun transform(bitmap: Bitmap, size: Size): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        // Calculate the minimum scale in both axis directions to fill the space.
        val widthScale = if (size.isOriginal) bitmap.width else size.width.toPx(Scale.FILL)
        val heightScale = if (size.isOriginal) bitmap.height else size.height.toPx(Scale.FILL)
        // With Scale.FILL coil returns the larger of widthScale/width and heightScale/height: for
        // a 400x200 bitmap and a 100x100 request that is max(0.25, 0.5) = 0.5. For an original
        // size both targets equal the bitmap's sides, giving 1.
        val correctScale = DecodeUtils.computeSizeMultiplier(
            bitmap.width, bitmap.height, widthScale, heightScale,
            Scale.FILL
        )

        // Calculate the proper size & offset to center crop the image.
        val targetWidth = (widthScale / correctScale).roundToInt()
        // Dividing by the multiplier keeps the crop at bitmap resolution: 100 / 0.5 = 200 on both
        // sides, so the output is 200x200, not 100x100.
        val targetHeight = (heightScale / correctScale).roundToInt()

        // Create a bitmap backed Canvas to draw the resulting bitmap to.
        val output = createBitmap(targetWidth, targetHeight, bitmap.safeConfig)
        val canvas = Canvas(output)
        // Clearing leaves every pixel outside the path transparent.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // Draw the cropped bitmap in the center.
        val matrix = Matrix().apply {
            // In the 400x200 case the shift is (200 - 400) / 2 = -100 horizontally and 0
            // vertically, so the middle 200 columns show.
            setTranslate(
                (targetWidth - bitmap.width) / 2f,
                (targetHeight - bitmap.height) / 2f
            )
        }
        // CLAMP extends the edge pixels wherever the path reaches past the shifted bitmap.
        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
            setLocalMatrix(matrix)
        }
        paint.shader = shader

        // Draw a rounded rectangle minus the corner that we want square.
        val r = floatArrayOf(
            topLeft, topLeft,
            topRight, topRight,
            bottomRight, bottomRight,
            bottomLeft, bottomLeft
        )
        val rect = RectF(
            0f, 0f, // Top left.
            canvas.width.toFloat(), canvas.height.toFloat() // Bottom right.
        )
        val path = Path().apply {
            // addRoundRect reads x/y radius pairs clockwise from top-left, so bottomRight comes
            // before bottomLeft in the array even though the constructor lists them the other way
            // round.
            addRoundRect(rect, r, Path.Direction.CW)
        }
        // Filling the path with the shader paints the bitmap only inside the rounded rectangle.
        canvas.drawPath(path, paint)

        return output
    }
    //endregion

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other is RoundedCornersTransformation) {
            return topLeft == other.topLeft &&
                    topRight == other.topRight &&
                    bottomLeft == other.bottomLeft &&
                    bottomRight == other.bottomRight
        }

        return false
    }

    override fun hashCode(): Int {
        // Combines the same four radii that equals compares, using the usual multiply-by-31
        // scheme.
        var result = topLeft.hashCode()
        result = 31 * result + topRight.hashCode()
        result = 31 * result + bottomLeft.hashCode()
        result = 31 * result + bottomRight.hashCode()
        return result
    }
}
