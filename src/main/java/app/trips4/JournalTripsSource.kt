package app.trips4

import app.fleet2.TripSummary
import nz.i_2
import java.util.Date

interface JournalTripsSource {

    /**
     * Loads trip summaries between the two dates; each source chooses the module.
     */
    operator fun get(startDate: Date, endDate: Date): i_2<List<TripSummary>>
}
