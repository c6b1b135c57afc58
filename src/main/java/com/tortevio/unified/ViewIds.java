package com.tortevio.unified;

import com.tortevio.vallevel.R;

/**
 * The ids of the views that the code looks up by name: each constant is the R.id of that view.
 * One line a name, kept in alphabetical order.
 */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int icon = R.id.icon;
    public static final int icon_container = R.id.icon_container;
    public static final int title_view = R.id.title_view;
}
