/*
 * Wraps an Android Drawable as a Compose Painter, so Drawable rendering, animation and
 * invalidation drive Compose drawing. The remember lifecycle links the two: onRemembered attaches
 * the callback, shows the drawable and starts any animation, and onForgotten or onAbandoned undoes
 * those steps in reverse. Invalidations from the drawable reach Compose through a state counter
 * that onDraw reads. Alpha, color filter and layout direction are pushed straight into the
 * drawable instead of being applied by Compose.
 */
package app.drawable

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asAndroidColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.roundToInt

class DrawablePainter(val drawable: Drawable) : Painter(), RememberObserver {
    /**
     * Kept as a field because a Drawable holds its callback only weakly; created on the first
     * onRemembered.
     */
    private val callback by lazy { DrawableCallback(this) }
    /**
     * Not an opacity value but an invalidation counter backed by alphaState; any change, even an
     * Int overflow wrap, counts as a new value.
     */
    private var alpha: Int
        get() = alphaState.value
        set(value) { alphaState.value = value }
    private val alphaState = mutableStateOf(0)

    init {
        // A negative intrinsic size (-1) means the drawable has no natural size, so its bounds are
        // left unset until onDraw.
        if (drawable.intrinsicWidth >= 0 && drawable.intrinsicHeight >= 0) {
            drawable.setBounds(
                /* left = */ 0,
                /* top = */ 0,
                /* right = */ drawable.intrinsicWidth,
                /* bottom = */ drawable.intrinsicHeight,
            )
        }
    }

    override fun onRemembered() {
        drawable.callback = callback
        // restart = true makes an animated drawable begin from its first frame.
        drawable.setVisible(true, true)
        if (drawable is Animatable) drawable.start()
    }

    override fun applyAlpha(alpha: Float): Boolean {
        // Compose alpha 0..1 maps to 0..255, for example 0.5 * 255 = 127.5 rounds to 128; coerceIn
        // clamps out-of-range input. Returning true tells Compose the painter applied alpha
        // itself.
        this.drawable.alpha = (alpha * 255).roundToInt().coerceIn(0, 255)
        return true
    }

    /**
     * Both paths tear down the same way, whether the painter left composition or was never
     * remembered.
     */
    override fun onForgotten() = onAbandoned()

    override fun onAbandoned() {
        (drawable as? Animatable)?.stop()
        this.drawable.setVisible(false, false)
        this.drawable.callback = null
    }

    override fun applyColorFilter(colorFilter: ColorFilter?): Boolean {
        // A null filter clears any filter on the drawable.
        drawable.colorFilter = colorFilter?.asAndroidColorFilter()
        return true
    }

    override fun applyLayoutDirection(layoutDirection: LayoutDirection): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only API 23+ supports this call; its result reports whether the drawable changed,
            // and older versions return false.
            return drawable.setLayoutDirection(
                when (layoutDirection) {
                    LayoutDirection.Ltr -> android.util.LayoutDirection.LTR
                    LayoutDirection.Rtl -> android.util.LayoutDirection.RTL
                }
            )
        }
        return false
    }

    override val intrinsicSize: Size
        get() = if (drawable.intrinsicWidth >= 0 && drawable.intrinsicHeight >= 0) {
            Size(
                width = drawable.intrinsicWidth.toFloat(),
                height = drawable.intrinsicHeight.toFloat(),
            )
        } else {
            // Unspecified lets layout size the painter from the available space.
            Size.Unspecified
        }

    override fun DrawScope.onDraw() {
        drawIntoCanvas { canvas ->
            // Reading the state makes drawable invalidations trigger a redraw
            alpha

            // Bounds follow the draw size on every frame, for example 100.4 x 50.6 becomes 100 x
            // 51.
            drawable.setBounds(0, 0, size.width.roundToInt(), size.height.roundToInt())

            try {
                canvas.save()
                drawable.draw(canvas.nativeCanvas)
            } finally {
                // The restore sits in finally, so any canvas changes the drawable makes are undone
                // even if draw throws.
                canvas.restore()
            }
        }
    }

    /**
     * Turns Drawable callbacks into Compose invalidation and main-thread scheduling.
     */
    private class DrawableCallback(
        private val painter: DrawablePainter,
    ) : Drawable.Callback {
        override fun invalidateDrawable(who: Drawable) {
            // The change to the state read in onDraw schedules a redraw.
            painter.alpha++
        }

        override fun scheduleDrawable(who: Drawable, what: Runnable, time: Long) {
            // Drawable times use the uptime clock, which postAtTime also expects.
            getMainHandler().postAtTime(what, time)
        }

        override fun unscheduleDrawable(who: Drawable, what: Runnable) {
            // Removes every pending post of this runnable from the main handler.
            getMainHandler().removeCallbacks(what)
        }
    }
}
