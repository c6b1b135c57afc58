package app.gesture

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

/**
 * Turns the touches fed to gestureDetector into taps and horizontal swipes. A fling counts as a
 * swipe when it moves further sideways than up or down, past the distance and speed thresholds.
 */
abstract class SwipeGestureListener(context: Context) {

    val gestureDetector = GestureDetector(context, GestureListener())

    open fun onSwipeLeft() {
    }

    open fun onSwipeRight() {
    }

    open fun onTap() {
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            onTap()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val start = e1 ?: return false
            val diffX = e2.x - start.x
            val diffY = e2.y - start.y
            if (abs(diffX) <= abs(diffY) || abs(diffX) < SWIPE_DISTANCE || abs(velocityX) < SWIPE_VELOCITY) {
                return false
            }
            if (diffX > 0) onSwipeRight() else onSwipeLeft()
            return true
        }
    }

    private companion object {
        const val SWIPE_DISTANCE = 100
        const val SWIPE_VELOCITY = 100
    }
}
