package trip.data

/** The vehicle a driver picks in vehicle login (the machine model). */
typealias VehicleMachine = app.fleet2.Machine
