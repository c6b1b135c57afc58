/*
 * Makes a RecyclerView whose touch handling can be switched off: while shouldDisableScrolling is
 * true, both touch hooks return false, so it neither takes gestures from its children nor scrolls;
 * otherwise the base class handles them.
 */
package com.tortevio.unified.view.uicontrols

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class InterceptScrollingRecyclerView(context: Context, attrs: AttributeSet): RecyclerView(context, attrs) {

    var shouldDisableScrolling: Boolean = false

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        return if(shouldDisableScrolling) {
            return false
        }
        else {
            super.onInterceptTouchEvent(e)
        }
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        return if (shouldDisableScrolling) false else super.onTouchEvent(e)
    }

}
