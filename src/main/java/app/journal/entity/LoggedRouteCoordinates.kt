package app.journal.entity

/**
 * A point of a trip's logged route, as the split-trip screen names it: the route positions that
 * ReportApi's route calls answer with.
 */
typealias LoggedRouteCoordinates = TripPosition
