// Stand-in for com.github.chrisbanes.photoview.OnPhotoTapListener (PhotoView, served by no registry
// here): told of a tap on the photo, with x and y as fractions of the view's width and height.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
