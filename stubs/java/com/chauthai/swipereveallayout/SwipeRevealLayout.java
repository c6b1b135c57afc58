// Stand-in for com.chauthai.swipereveallayout.SwipeRevealLayout (swipe-reveal-layout, served by no
// registry here). Holds a secondary view (first child) under a main view (last child); opening
// slides the main view aside by the secondary view's width, away from the side the secondary view
// stands on (left, the library's default drag edge, or right), so that it shows. Dragging is not recognised: rows open
// and close only through open() and close().
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {
    private boolean opened;
    private boolean lockDrag;

    public SwipeRevealLayout(Context context) {
        super(context);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void open(boolean animation) {
        if (lockDrag || getChildCount() < 2) return;
        opened = true;
        View secondary = getChildAt(0);
        getChildAt(getChildCount() - 1).setTranslationX(secondary.getLeft() > 0 ? -secondary.getWidth() : secondary.getWidth());
    }

    public void close(boolean animation) {
        opened = false;
        if (getChildCount() > 0) getChildAt(getChildCount() - 1).setTranslationX(0f);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    public boolean isDragLocked() {
        return lockDrag;
    }
}
