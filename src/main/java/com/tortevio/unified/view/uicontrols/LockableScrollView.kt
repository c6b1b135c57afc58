/*
 * Adds a lock and a height report to NestedScrollView: after each layout pass the delegate, if
 * set, gets the current height. With scrollable false it never intercepts and rejects each new
 * ACTION_DOWN, so Android sends it no more of that gesture.
 */
package com.tortevio.unified.view.uicontrols

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView
import delegate.LockableScrollViewDelegate

class LockableScrollView: NestedScrollView {

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    var delegate: LockableScrollViewDelegate? = null

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        delegate?.onLayoutHeight(this.height)
    }

    var scrollable = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return scrollable && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (ev.action == MotionEvent.ACTION_DOWN) {
            scrollable && super.onTouchEvent(ev)
        } else {
            // A gesture accepted before locking keeps scrolling.
            super.onTouchEvent(ev)
        }
    }
}
