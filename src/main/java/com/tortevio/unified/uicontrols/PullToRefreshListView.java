package com.tortevio.unified.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that asks for new content when it is pulled down from its top: the OnRefreshListener is
 * told once per pull, and the list waits for onRefreshComplete before it asks again. The list has
 * no header row, so item positions are the adapter's.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** How far, in dp, the list must be pulled down from its top to refresh. */
    private static final float PULL_DP = 64;

    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private float pullStartY = -1;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /** The new content is in: the next pull refreshes again. */
    public void onRefreshComplete() {
        refreshing = false;
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = isAtTop() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullStartY < 0 && isAtTop())
                    pullStartY = event.getY();
                if (pullStartY >= 0 && !refreshing
                        && event.getY() - pullStartY > PULL_DP * getResources().getDisplayMetrics().density) {
                    refreshing = true;
                    pullStartY = -1;
                    if (onRefreshListener != null)
                        onRefreshListener.onRefresh();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pullStartY = -1;
                break;
        }
        return super.onTouchEvent(event);
    }
}
