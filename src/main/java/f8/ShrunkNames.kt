// The names this package stands for in the code, joined to the tree's classes.
package f8

typealias TripsDistance = trip.data.VehicleTripsDistanceOverview
