/*
 * Styles an Android window's status bar. apply first sets the icon appearance through the window's
 * insets controller, then paints the status bar with the container colour.
 */
package ui.systembars

import android.view.View
import android.view.Window
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

class WindowStatusBarStyler(
    private val view: View,
    private val window: Window?
) : StatusBarStyle {
    /**
     * Null exactly when there is no window, in which case apply changes nothing.
     */
    private val insetsController: WindowInsetsControllerCompat? = window?.let {
        WindowCompat.getInsetsController(it, view)
    }
    override fun apply(
        containerColor: Long,
        lightContentOfStatusBar: Boolean,
        transformColorForLightContent: (Color) -> Color
    ) {
        setLightStatusIcons(lightContentOfStatusBar)

        window?.apply {
            var statusBarContentColor = containerColor
            // Light content requested but not reported by the insets controller
            if (lightContentOfStatusBar && this@WindowStatusBarStyler.insetsController?.isAppearanceLightStatusBars != true) {
                statusBarContentColor = transformColorForLightContent(Color(containerColor.toULong())).value.toLong()
            }
            statusBarColor = Color(statusBarContentColor.toULong()).toArgb()
        }
    }
    fun setLightStatusIcons(isLight: Boolean) {
        insetsController?.isAppearanceLightStatusBars = isLight
    }
}
