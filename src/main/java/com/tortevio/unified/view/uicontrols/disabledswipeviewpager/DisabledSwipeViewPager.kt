/*
 * A ViewPager whose page swiping stays off until pagingEnabled is set to true; while it is false
 * both touch hooks return false, so swipes are neither intercepted nor allowed to move pages.
 */
package com.tortevio.unified.view.uicontrols.disabledswipeviewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class DisabledSwipeViewPager(context: Context, attributeSet: AttributeSet) : ViewPager(context, attributeSet) {

    var pagingEnabled: Boolean = false

    override fun onInterceptTouchEvent(event: MotionEvent) =
    if (pagingEnabled) {
        super.onInterceptTouchEvent(event)
    } else {
        false
    }

    override fun onTouchEvent(event: MotionEvent) =
        if (pagingEnabled) {
            super.onTouchEvent(event)
        } else {
            false
        }
}
