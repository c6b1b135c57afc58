package com.tortevio.unified.view.scrollablemapview

import android.content.Context
import android.util.AttributeSet
import com.google.android.gms.maps.MapView

/**
 * The map view that the screens place inside scrolling layouts. The screens themselves keep the
 * parent from intercepting a drag on the map (requestDisallowInterceptTouchEvent on its parent).
 */
class ScrollableMapView(context: Context, attrs: AttributeSet?) : MapView(context, attrs)
