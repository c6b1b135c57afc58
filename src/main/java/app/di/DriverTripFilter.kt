/*
 * Gives each of three trip filters a distinct integer code, 1 to 3.
 */
package app.di

enum class DriverTripFilter(val value: Int) {
    myCar(1),
    myTrips(2),
    tripsWithoutDriver(3)
}
