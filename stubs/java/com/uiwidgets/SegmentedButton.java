// Stand-in for the SegmentedButton widget library (no registry serves it): a row of buttons of
// which one is pushed at a time, with a listener told the index of the tapped one.
package com.uiwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class SegmentedButton extends LinearLayout {

    public interface OnClickListenerSegmentedButton {
        void onClick(int index);
    }

    private OnClickListenerSegmentedButton listener;
    private int pushedIndex = -1;

    public SegmentedButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void clearButtons() {
        removeAllViews();
        pushedIndex = -1;
    }

    public void addButtons(String... titles) {
        for (String title : titles) {
            final int index = getChildCount();
            Button button = new Button(getContext());
            button.setText(title);
            button.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPushedButtonIndex(index);
                    if (listener != null)
                        listener.onClick(index);
                }
            });
            addView(button);
        }
    }

    public void setPushedButtonIndex(int index) {
        pushedIndex = index;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setSelected(i == index);
    }

    public int getPushedButtonIndex() {
        return pushedIndex;
    }

    public void setOnClickListener(OnClickListenerSegmentedButton listener) {
        this.listener = listener;
    }
}
