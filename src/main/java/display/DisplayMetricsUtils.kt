package display

import android.content.Context
import android.util.DisplayMetrics

/**
 * The screen's size and density, from the context's resources.
 */
object DisplayMetricsUtils {

    @JvmStatic
    fun getDisplayMetrics(context: Context): DisplayMetrics = context.resources.displayMetrics

    object ScreenMetricsProvider {
        @JvmStatic
        fun displayMetrics(context: Context): DisplayMetrics = getDisplayMetrics(context)
    }
}
