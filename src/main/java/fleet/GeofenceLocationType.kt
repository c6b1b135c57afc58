package fleet

/** The location type of a geofence (app.fleet2.TripMode). */
typealias GeofenceLocationType = app.fleet2.TripMode
