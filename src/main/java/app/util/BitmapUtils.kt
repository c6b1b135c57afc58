package app.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/**
 * Draws views into bitmaps, as the map markers need them.
 */
object BitmapUtils {

    /**
     * Measures the view at its wanted size when it has not been laid out yet, lays it out and draws
     * it into a new bitmap of that size (at least 1 x 1 px).
     */
    @JvmStatic
    fun toBitmap(view: View): Bitmap {
        if (view.measuredWidth == 0 || view.measuredHeight == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        }
        val width = view.measuredWidth.coerceAtLeast(1)
        val height = view.measuredHeight.coerceAtLeast(1)
        view.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
