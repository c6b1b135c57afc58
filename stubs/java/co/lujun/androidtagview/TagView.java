// Stand-in for co.lujun.androidtagview.TagView (androidtagview, served by no registry here): one tag of a
// TagContainerLayout, a text view whose horizontal padding can be set.
package co.lujun.androidtagview;

import android.content.Context;
import android.widget.TextView;

public class TagView extends TextView {

    public TagView(Context context) {
        super(context);
    }

    public int getHorizontalPadding() {
        return getPaddingLeft();
    }

    public void setHorizontalPadding(int padding) {
        int vertical = (int) (3 * getResources().getDisplayMetrics().density);
        setPadding(padding, vertical, padding, vertical);
    }
}
