/*
 * Pairs a marker view with the anchor fractions used when drawing it.
 */
package app.map

import android.view.View

class MapMarkerIcon(val markerView: View,
                    val anchorU: Float,
                    val anchorV: Float,
                    private val item: Any? = null)
