package app.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Reports taps and horizontal swipes on the rows of a screen's list back to the screen. Positions
 * are counted from 1 for the adapter's first row (the row under a pull-to-refresh header), so the
 * screen reads adapter item position - 1.
 */
public class ListInteractionHelper {

    public interface ListInteractionListener {
        ListView getListView();

        void onItemSwipe(boolean swipeDirectionLeft, int position);

        void onItemClick(ListAdapter adapter, int position);
    }

    /** A swipe is a fling of at least this many pixels, more sideways than up or down. */
    private static final int MIN_SWIPE_DISTANCE = 100;

    private final Context context;
    private final ListInteractionListener listener;

    public ListInteractionHelper(Context context, ListInteractionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void attach() {
        final ListView list = listener.getListView();
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                if (down == null)
                    return false;
                float dx = up.getX() - down.getX();
                if (Math.abs(dx) < MIN_SWIPE_DISTANCE || Math.abs(dx) <= Math.abs(up.getY() - down.getY()))
                    return false;
                int position = list.pointToPosition((int) down.getX(), (int) down.getY());
                if (position == AdapterView.INVALID_POSITION)
                    return false;
                listener.onItemSwipe(dx < 0, position - list.getHeaderViewsCount() + 1);
                return true;
            }
        });
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(list.getAdapter(), position - list.getHeaderViewsCount() + 1);
            }
        });
    }
}
