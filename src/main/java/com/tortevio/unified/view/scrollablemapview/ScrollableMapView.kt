package com.tortevio.unified.view.scrollablemapview

import android.content.Context
import android.util.AttributeSet
import com.google.android.gms.maps.MapView

/**
 * The map view of screens that scroll (location details, trip split): a plain MapView, whose
 * screens hand touches to the map themselves (requestDisallowInterceptTouchEvent on the parent).
 */
class ScrollableMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MapView(context, attrs)
