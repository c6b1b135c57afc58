/*
 * Trip categories, each mapped to an integer code from 0 to 8 in declaration order.
 */
package app.di

enum class TripCategory(val value: Int) {
    unspecified(0),
    operationMachineTrip(1),
    operationUserTrip(2),
    manageJournalMachineTrip(3),
    manageJournalUserTrip(4),
    myCar(5),
    myCarEditTrip(6),
    myTrips(7),
    tripsWithoutDriver(8);

    companion object
}
