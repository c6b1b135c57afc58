package app.trips4

import app.fleet2.TripSummary
import app.modules2.AppModule
import app.trips.ReportApi
import nz.i_2
import java.util.Date

class ManagerJournalSource(private val tripsService: ReportApi) : JournalTripsSource {

    /**
     * Requests events for the manage-journal module, passing the dates through unchanged.
     */
    override operator fun get(startDate: Date, endDate: Date): i_2<List<TripSummary>> =
            this.tripsService.getEventsBetween(startDate, endDate, AppModule.manageJournal)
}
