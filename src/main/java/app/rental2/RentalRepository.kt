package app.rental2

import app.fleet.report.FaultReport
import app.fleet.report.OfficeInfo
import app.fleet.report.TripSummary
import io.reactivex.Single

/**
 * Every member returns an Single; in RentalRepositoryImpl, getHistory yields ready vehicles and
 * getReviews yields returned ones.
 */
interface RentalRepository {

    val items: Single<List<OfficeInfo>>

    fun updateStatus(machineId: Int, officeId: Int, isReady: Boolean): Single<Boolean>

    fun getDetails(machineId: Int): Single<FaultReport>

    fun getHistory(officeId: Int): Single<List<TripSummary>>

    fun getReviews(officeId: Int): Single<List<TripSummary>>

    fun submitReview(machineId: Int, comment: String, odometer: Double): Single<Boolean>
}
