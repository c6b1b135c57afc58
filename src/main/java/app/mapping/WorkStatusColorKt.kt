/*
 * Colours a geofence as work only when companyLocation is true, and false or null gives the
 * private colour.
 */
package app.mapping

import android.content.Context
import androidx.core.content.ContextCompat
import app.geofence.model.Geofence
import com.tortevio.vallevel.R

fun Geofence.getColor(context: Context): Int = when (companyLocation) {
    true -> ContextCompat.getColor(context, R.color.StandardWorkColor)
    else -> ContextCompat.getColor(context, R.color.StandardPrivateColor)
}
