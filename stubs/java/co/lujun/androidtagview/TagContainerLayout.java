// Stand-in for co.lujun.androidtagview.TagContainerLayout (androidtagview, served by no registry
// here). Shows each tag as a text view in a row, coloured from its colour array: background at
// index 0, text at index 2, as the library reads them.
package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import java.util.List;

public class TagContainerLayout extends LinearLayout {

    public TagContainerLayout(Context context) {
        super(context);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTags(List<? extends CharSequence> tags, List<int[]> colorArrayList) {
        removeAllViews();
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tags.size(); i++) {
            TagView tag = new TagView(getContext());
            tag.setText(tags.get(i));
            tag.setHorizontalPadding(padding);
            if (colorArrayList != null && i < colorArrayList.size()) {
                int[] colors = colorArrayList.get(i);
                tag.setBackgroundColor(colors[0]);
                tag.setTextColor(colors[2]);
            }
            addView(tag);
        }
    }

    public TagView getTagView(int position) {
        return (TagView) getChildAt(position);
    }
}
