/*
 * Each conversion multiplies or divides by the system display density, which is read again on
 * every call. dpToPixels and toPx are other names for the Double dpToPx.
 */
package app.util

import android.content.res.Resources

/** Converts between dp and pixels with the display density of the system. */
object DensityUtils {
    private val density: Float
        get() = Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun dpToPx(dp: Double): Double = dp * density

    @JvmStatic
    fun dpToPx(dp: Float): Float = dp * density

    /**
     * Rounds to the nearest pixel: for example, 10 dp at density 2.625 is 26.25, which gives 26.
     */
    @JvmStatic
    fun dpToPx(dp: Int): Int = Math.round(dp * density)

    @JvmStatic
    fun dpToPixels(dp: Double): Double = dpToPx(dp)

    @JvmStatic
    fun toPx(dp: Double): Double = dpToPx(dp)

    @JvmStatic
    fun pxToDp(px: Double): Double = px / density

    @JvmStatic
    fun pxToDp(px: Float): Float = px / density

    @JvmStatic
    fun pxToDp(px: Int): Int = Math.round(px / density)
}
