/*
 * Wraps the ViewPager intercept step so an IllegalArgumentException from the base class becomes a
 * false result: the pager does not take that event and children still receive it.
 */
package com.tortevio.unified.view.uicontrols

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * Hack to prevent occasional crashes in ViewPager class.
 */
class PhotoViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: java.lang.IllegalArgumentException) {
            false
        }
    }
}
