package com.tortevio.unified.activities.workorder.wodetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The photo preview's image view (wo_photo_preview_layout): the preview sets its bitmap and cycles
 * its scale type on each tap.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
