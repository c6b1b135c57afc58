package app.di

enum class TripOwner(val value: Int) {
    telbeNo(1),
    /**
     * Two trip owners with integer codes that start at 1, not 0.
     */
    userTrips(2);
}
