/*
 * Turns a MotionLayout into a swipeable row that tells taps from swipes. dispatchTouchEvent
 * records the down point and, on up, treats movement of at most 20 px per axis as a tap. At rest
 * at the start, such a tap fires the closed and tap callbacks and is consumed, and
 * onInterceptTouchEvent takes every gesture so children never get it. Once the row is open or
 * moving, both hooks defer to MotionLayout. Touches inside viewsToSkipTouchEventsList skip all
 * custom handling.
 */
package com.tortevio.unified.view.uicontrols

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import kotlin.math.abs

class TouchableMotionLayout(context: Context, attributeSet: AttributeSet?): MotionLayout(context, attributeSet) {

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP; both non-null means a gesture started here is
     * still open, which the transition listener reads through isTouchDown.
     */
    private var downX: Float? = null
    private var downY: Float? = null

    /**
     * Points are compared with each view's left, right, top and bottom, which are in its parent's
     * coordinates, so this matches direct children.
     */
    var viewsToSkipTouchEventsList: List<View> = emptyList()

    private var leftSwipeCallback: (() -> Unit)? = null
    /**
     * Set by setActionListeners; null until then, so taps fire nothing.
     */
    private var closedCallback: (() -> Unit)? = null
    private var tapCallback: (() -> Unit)? = null

    /**
     * Each createInstance call returns a new holder with a newly obtained tracker.
     */
    private class VelocityTrackerHolder private constructor(): MotionLayout.MotionTracker {

        /**
         * Null after recycle; every override then does nothing or reports 0 velocity.
         */
        private var velocityTracker: VelocityTracker? = null

        companion object {
            private val instance = VelocityTrackerHolder()
            fun getInstance() = instance
            /**
             * Each call takes a fresh VelocityTracker from the platform pool.
             */
            fun createInstance(): VelocityTrackerHolder {
                return VelocityTrackerHolder().apply { setVelocityTracker(VelocityTracker.obtain()) }
            }
        }

        fun setVelocityTracker(velocityTracker: VelocityTracker?) {
            this.velocityTracker = velocityTracker
        }

        override fun recycle() {
            velocityTracker?.let {
                it.recycle()
                velocityTracker = null
            }
        }

        override fun addMovement(event: MotionEvent) {
            velocityTracker?.addMovement(event)
        }

        override fun getYVelocity(): Float = velocityTracker?.yVelocity ?: 0F

        override fun getXVelocity(): Float = velocityTracker?.xVelocity ?: 0F

        override fun computeCurrentVelocity(units: Int) {
            velocityTracker?.computeCurrentVelocity(units)
        }

        override fun clear() {
            velocityTracker?.clear()
        }

        override fun computeCurrentVelocity(units: Int, maxVelocity: Float) {
            velocityTracker?.computeCurrentVelocity(units, maxVelocity)
        }

        override fun getXVelocity(id: Int): Float = velocityTracker?.getXVelocity(id) ?: 0F

        override fun getYVelocity(id: Int): Float = velocityTracker?.getYVelocity(id) ?: 0F
    }

    private var velocityTrackerHolder: VelocityTrackerHolder? = null

    /**
     * Recycles the holder given out last before making a new one, so this layout holds at most one
     * obtained tracker at a time.
     */
    override fun obtainVelocityTracker(): MotionLayout.MotionTracker {
        velocityTrackerHolder?.recycle()
        return VelocityTrackerHolder.createInstance().also { velocityTrackerHolder = it }
    }

    var animationDuration = 250

    /**
     * Expanding animates to the end state over animationDuration milliseconds; collapsing sets
     * duration 0 and jumps progress to 0 with no animation.
     */
    fun setExpanded(expanded: Boolean) {
        if (expanded) {
            setTransitionDuration(animationDuration)
            transitionToEnd()
        } else {
            setTransitionDuration(0)
            progress = 0.0f
        }
    }

    /**
     * Raw pixels, not scaled by screen density.
     */
    private val touchSlopX = 20
    private val touchSlopY = 20

    /**
     * This is true if both axes moved at most 20 px. For example, down (0,0) and up (10,10)
     * counts as within slop.
     */
    private fun isWithinSlop(downX: Float, x: Float, downY: Float, y: Float): Boolean {
        val distX = abs(downX - x)
        val distY = abs(downY - y)
        return distX <= touchSlopX && distY <= touchSlopY
    }

    /**
     * Action views start non-clickable; the transition listener makes one side clickable once its
     * swiped state completes and disables both sides again at the default state.
     */
    fun setActionListeners(
        leftActionViews: List<View>,
        rightActionViews: List<View>,
        leftSwipe: (() -> Unit)?,
        swipeClosed: (() -> Unit)?,
        swipeOpened: (() -> Unit)?,
        tap: (() -> Unit)?,
        onClick: ((View) -> Unit)?
    ) {
        leftSwipeCallback = leftSwipe
        closedCallback = swipeClosed
        tapCallback = tap

        setTransitionListener(
            TouchableMotionLayoutTransitionListener(
                leftSwipe,
                this,
                swipeClosed,
                swipeOpened,
                leftActionViews,
                rightActionViews
            )
        )

        // setOnClickListener makes a view clickable, so disabling must come after it or the hidden
        // action views would take clicks.
        setClickListeners(leftActionViews, onClick)
        setViewsClickable(leftActionViews, false)

        setClickListeners(rightActionViews, onClick)
        setViewsClickable(rightActionViews, false)
    }

    private fun setClickListeners(views: List<View>, onClick: ((View) -> Unit)?) {
        // A click expands the row, then passes the clicked view to onClick.
        views.forEach { view -> view.setOnClickListener { handleClick(this, onClick, view, it) } }
    }

    /**
     * True if the point lies strictly inside any listed view; a point on an edge counts as
     * outside.
     */
    private fun isTouchInSkippedView(ev: MotionEvent): Boolean {
        var result = false
        viewsToSkipTouchEventsList.forEach { view ->
            if (ev.x > view.left && ev.x < view.right && ev.y > view.top && ev.y < view.bottom) {
                result = true
            }
        }
        return result
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return if (isTouchInSkippedView(ev)) {
            super.dispatchTouchEvent(ev)
        } else {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = ev.x
                    downY = ev.y
                    super.dispatchTouchEvent(ev)
                }

                MotionEvent.ACTION_UP -> {
                    val upX = ev.x
                    val upY = ev.y

                    // The down point is cleared before any dispatch, so hasTouchDown is already
                    // false if the base class completes a transition while handling this up.
                    val previousDownX = downX
                    val previousDownY = downY
                    downX = null
                    downY = null

                    // Null when no down was recorded, for example when the down landed in a
                    // skipped view; true for a tap within slop; false for a drag.
                    val inBounds = previousDownX?.let { downX ->
                        previousDownY?.let { downY ->
                            isWithinSlop(downX, upX, downY, upY)
                        }
                    }

                    // Example at progress 0: down (0,0), up (10,10) fires the closed then tap
                    // callbacks and returns true, so the up never reaches MotionLayout or the
                    // children.
                    if (inBounds == true) {
                        if (progress == 1.0f) {
                            super.dispatchTouchEvent(ev)
                        } else {
                            if (progress > 0.0f && progress < 1.0f) {
                                super.dispatchTouchEvent(ev)
                            } else {
                                closedCallback?.invoke()
                                tapCallback?.invoke()
                                return true
                            }
                        }
                    } else {
                        // A drag ending fully open reports closed and still goes to the base
                        // class; any other up just goes to the base class.
                        if (inBounds == false && progress == 1.0f) {
                            closedCallback?.invoke()
                            super.dispatchTouchEvent(ev)
                        } else {
                            super.dispatchTouchEvent(ev)
                        }
                    }
                }

                else -> {
                    super.dispatchTouchEvent(ev)
                }
            }
        }
    }

    /**
     * At progress 0, or outside 0..1, every non-skipped gesture is intercepted so this layout gets
     * both taps and swipes; open or mid-transition, the base class decides.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isTouchInSkippedView(ev)) {
            super.onInterceptTouchEvent(ev)
        } else {
            when {
                progress == 1.0f -> super.onInterceptTouchEvent(ev)
                progress > 0.0f && progress < 1.0f -> super.onInterceptTouchEvent(ev)
                else -> true
            }
        }
    }

    private fun setViewsClickable(views: List<View>, clickable: Boolean) {
        views.forEach {
            it.isClickable = clickable
        }
    }

    companion object {

        fun isTouchDown(touchableLayout: TouchableMotionLayout) = touchableLayout.hasTouchDown()

        fun setClickableAll(touchableLayout: TouchableMotionLayout, views: List<View>, value: Boolean) {
            touchableLayout.setViewsClickable(views, value)
        }

        private fun handleClick(
            touchableLayout: TouchableMotionLayout,
            tap: ((View) -> Unit)?,
            view: View,
            it: View
        ) {
            touchableLayout.setExpanded(true)
            tap?.invoke(view)
        }
    }

    private fun hasTouchDown(): Boolean = downX != null && downY != null
}
