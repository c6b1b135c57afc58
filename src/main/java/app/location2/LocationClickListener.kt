/*
 * Callback through which LocationAdapter reports the tapped geofence.
 */
package app.location2

import app.geofence.model.Geofence

interface LocationClickListener {
    fun onLocationClick(location: Geofence)
}
