/*
 * Fetches trip summaries between the two dates from the report service, passing
 * AppModule.operation as the module argument.
 */
package app.trips4

import app.fleet2.TripSummary
import app.modules2.AppModule
import app.trips.ReportApi
import io.reactivex.Single
import java.util.Date

class OperationJournalSource(private val tripsService: ReportApi) : JournalTripsSource {

    override operator fun get(startDate: Date, endDate: Date): Single<List<TripSummary>> =
            this.tripsService.getEventsBetween(startDate, endDate, AppModule.operation)
}
