/*
 * Reacts to a TouchableMotionLayout's transitions. During moves away from the default constraint
 * set it fires the left swipe callback in two progress bands. On completion it reports closed
 * unless a gesture is still down, then makes clickable only the action views of the revealed side,
 * disabling both sides at the default state.
 */
package com.tortevio.unified.view.uicontrols

import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import com.tortevio.vallevel.R

class TouchableMotionLayoutTransitionListener(
    private val leftSwipeCallback: (() -> Unit)?,
    private val touchableLayout: TouchableMotionLayout,
    private val closedCallback: (() -> Unit)?,
    private val swipedCallback: (() -> Unit)?,
    private val leftActionViews: List<View>,
    private val rightActionViews: List<View>
): MotionLayout.TransitionListener {

    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
    }

    override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
        // Progress 0.05 or 0.95 fires the callback and 0.5 does not; it can fire on each change
        // call inside a band.
        if (startId == R.id.recyclerViewSwipableDefaultConstraintSet) {
            when (progress) {
                in 0.01f..0.1f -> {
                    leftSwipeCallback?.invoke()
                }
                in 0.9f..0.99f -> {
                    leftSwipeCallback?.invoke()
                }
                else -> {
                }
            }
        }
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {
    }

    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {

        // This runs on every completion, including into a swiped state, and before swipedCallback.
        if (TouchableMotionLayout.isTouchDown(touchableLayout).not()) {
            closedCallback?.invoke()
        }

        // Any other state changes nothing.
        when (currentId) {
            R.id.recyclerViewSwipableDefaultConstraintSet -> {
                TouchableMotionLayout.setClickableAll(touchableLayout, this.leftActionViews, false)
                TouchableMotionLayout.setClickableAll(touchableLayout, this.rightActionViews, false)
            }
            R.id.recyclerViewSwipableLeftSwipedConstraintSet -> {
                swipedCallback?.invoke()
                TouchableMotionLayout.setClickableAll(touchableLayout, this.leftActionViews, true)
            }
            R.id.recyclerViewSwipableRightSwipedConstraintSet -> {
                swipedCallback?.invoke()
                TouchableMotionLayout.setClickableAll(touchableLayout, this.rightActionViews, true)
            }
            else -> {
            }
        }
    }

}
