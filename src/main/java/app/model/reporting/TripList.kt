package app.model.reporting

import ww.c_2

class TripList() {

    @c_2("Trips")
    var trips: List<Trip>? = null
        private set
}
