// Stand-in for the kankan "android-wheel" library (no registry serves it): the adapter contract of
// its WheelView, as far as this program uses it.
package com.kankan.wheel.widget.adapters;

public interface WheelViewAdapter {

    int getItemsCount();

    CharSequence getItemText(int index);
}
