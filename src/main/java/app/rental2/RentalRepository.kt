package app.rental2

import app.fleet.report.FaultReport
import app.fleet.report.OfficeInfo
import app.fleet.report.TripSummary
import nz.i_2

/**
 * Every member returns an i_2; in RentalRepositoryImpl, getHistory yields ready vehicles and
 * getReviews yields returned ones.
 */
interface RentalRepository {

    val items: i_2<List<OfficeInfo>>

    fun updateStatus(machineId: Int, officeId: Int, isReady: Boolean): i_2<Boolean>

    fun getDetails(machineId: Int): i_2<FaultReport>

    fun getHistory(officeId: Int): i_2<List<TripSummary>>

    fun getReviews(officeId: Int): i_2<List<TripSummary>>

    fun submitReview(machineId: Int, comment: String, odometer: Double): i_2<Boolean>
}
