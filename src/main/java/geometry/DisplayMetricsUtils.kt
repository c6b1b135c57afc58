package geometry

import android.content.Context
import android.graphics.RectF
import android.view.View

/**
 * Screen geometry of views, in pixels of the window the view is in.
 */
object DisplayMetricsUtils {

    /**
     * The view's frame in window coordinates: left and top from its position in the window, right
     * and bottom from its size.
     */
    @JvmStatic
    fun getViewRect(context: Context, view: View): RectF {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        val left = location[0].toFloat()
        val top = location[1].toFloat()
        return RectF(left, top, left + view.width, top + view.height)
    }

    /** The width of the display the context shows on, in pixels. */
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
