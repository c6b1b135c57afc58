package gesture

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * A touch listener for a sheet's handle: a fling downwards, further down than sideways and past
 * the distance and speed thresholds, calls onDismiss.
 */
abstract class SwipeGestureListener(context: Context) : View.OnTouchListener {

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent): Boolean = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val start = e1 ?: return false
            val diffY = e2.y - start.y
            if (diffY <= abs(e2.x - start.x) || diffY < SWIPE_DISTANCE || velocityY < SWIPE_VELOCITY) {
                return false
            }
            onDismiss()
            return true
        }
    })

    open fun onDismiss() {
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)

    private companion object {
        const val SWIPE_DISTANCE = 100
        const val SWIPE_VELOCITY = 100
    }
}
