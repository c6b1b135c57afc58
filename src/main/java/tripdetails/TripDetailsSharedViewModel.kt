package tripdetails

/**
 * The trip details screens' shared results (the chosen project, intention and passages): the
 * program holds them in app.tripdetails.TripDetailsViewModel, which KoinRegistry registers.
 */
typealias TripDetailsSharedViewModel = app.tripdetails.TripDetailsViewModel
