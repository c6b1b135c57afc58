/*
 * Crops a bitmap to a circle whose diameter is its shorter side. It draws a filled circle on a
 * square output, then draws the source centered over it with SRC_IN so only pixels inside the
 * circle survive. Every instance is equal and shares one cache key, since the crop has no
 * settings.
 */
package app.image.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import androidx.core.graphics.createBitmap
import coil.size.Size
import app.support.safeConfig
import kotlin.math.min

/** An [ImageTransformation] that crops an image as a circle. */
class CircleCropTransformation : ImageTransformation {
    //region ImageTransformation
    override val cacheKey: String
        get() = CircleCropTransformation::class.java.name

    override suspend fun transform(bitmap: Bitmap, size: Size): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        // For a 300x200 bitmap the output is 200x200 with radius 100.
        val minSize = min(bitmap.width, bitmap.height)
        val r = minSize / 2f
        val output = createBitmap(minSize, minSize, bitmap.safeConfig)

        val canvas = Canvas(output)
        canvas.drawCircle(r, r, r, paint)

        // SRC_IN is set only after the circle is drawn, so the circle is painted normally and then
        // acts as the mask.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // The offsets center the source: for 300x200 they are 100 - 150 = -50 and 100 - 100 = 0,
        // trimming 50 px from each side.
        canvas.drawBitmap(bitmap, r - bitmap.width / 2f, r - bitmap.height / 2f, paint)

        return output
    }
    //endregion

    override fun equals(other: Any?): Boolean {
        return other is CircleCropTransformation
    }

    override fun hashCode(): Int {
        return this::class.java.hashCode()
    }
}
