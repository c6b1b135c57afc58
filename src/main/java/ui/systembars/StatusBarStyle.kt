/*
 * Contract for colouring the status bar and choosing its icon appearance.
 */
package ui.systembars

import androidx.compose.ui.graphics.Color

interface StatusBarStyle {
    fun apply(
        containerColor: Long,
        lightContentOfStatusBar: Boolean,
        transformColorForLightContent: (Color) -> Color
    )
}
