package app.fleet2

/** The location type of a geofence: smart-mode home, office or work, or a classic location. */
typealias GeofenceLocationType = TripMode
