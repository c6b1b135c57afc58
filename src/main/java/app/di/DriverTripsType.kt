/*
 * Pairs each of three driver trip kinds with a fixed string in value.
 */
package app.di

enum class DriverTripsType(val value: String) {

    myCar("GetDriverTripsMyCarUseCaseName"),
    myTrips("GetDriverTripsMyTripsUseCaseName"),
    tripsWithoutDriver("GetDriverTripsTripsWithoutDriverUseCaseName");
}
