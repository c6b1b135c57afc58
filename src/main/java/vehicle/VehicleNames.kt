package vehicle

/** The vehicle a driver picks in vehicle login (the machine model). */
typealias VehicleMachine = app.fleet2.Machine

/** A vehicle type of the dictionary (app.jobs.Job). */
typealias Job = app.jobs.Job
