/*
 * Compose helpers that find the window hosting the current view and remember a
 * WindowStatusBarStyler for it.
 */
package ui.systembars

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.Window
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider

val scrimColor: Color = Color.Black.copy(alpha = 0.3f)

val defaultTransform: (Color) -> Color = { color ->
    scrimColor.compositeOver(color)
}

/**
 * A dialog's own window is preferred; otherwise the activity window is found through the context
 * chain.
 */
@Composable
private fun findWindow(): Window? =
    (LocalView.current.parent as? DialogWindowProvider)?.window
        ?: LocalView.current.context.findActivityWindow()

/**
 * Unwraps ContextWrapper layers until an Activity is reached; any other context gives null.
 */
private fun Context.findActivityWindow(): Window? =
    when (this) {
        is Activity -> window
        is ContextWrapper -> baseContext.findActivityWindow()
        else -> null
    }

@Composable
fun rememberSystemBarsStyle(window: Window? = findWindow()): StatusBarStyle {
    val view = LocalView.current
    // Keyed on view and window, so a new styler is created only when either changes.
    return remember(view, window) {
        WindowStatusBarStyler(view, window)
    }
}
