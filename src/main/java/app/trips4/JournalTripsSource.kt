/*
 * Common contract for fetching trip summaries between two dates as a Single.
 */
package app.trips4

import app.fleet2.TripSummary
import io.reactivex.Single
import java.util.Date

interface JournalTripsSource {

    operator fun get(startDate: Date, endDate: Date): Single<List<TripSummary>>
}
