package tripdetails

/**
 * The trip details screens' navigation (their input in bundles and intents, the result they finish
 * with, the projects and intentions pickers): the program holds it as app.tripdetails.TripState's
 * companion.
 */
typealias TripDetailsNavigator = app.tripdetails.TripState.TripNavigator
