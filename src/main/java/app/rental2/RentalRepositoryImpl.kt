/*
 * Passes each repository call straight to RentalApi, wrapping its arguments in the matching
 * request body. The API's Single is returned unchanged, with no caching, mapping or error handling
 * here.
 */
package app.rental2

import app.api2.RentalApi
import app.fleet.report.FaultReport
import app.fleet.report.OfficeInfo
import app.fleet.report.TripSummary
import io.reactivex.Single

class RentalRepositoryImpl(private val api: RentalApi) : RentalRepository {

    /**
     * This is a getter, so each read calls api.getOffices() again and gets a new Single.
     */
    override val items: Single<List<OfficeInfo>>
        get() = api.getOffices()

    override fun updateStatus(machineId: Int, officeId: Int, isReady: Boolean): Single<Boolean> {
        return api.setRentReady(RentalApi.SetRentReadyBody(machineId, officeId, isReady))
    }

    override fun getDetails(machineId: Int): Single<FaultReport> {
        return api.getVehicleAlarms(RentalApi.GetVehicleAlarmsBody(machineId))
    }

    override fun getHistory(officeId: Int): Single<List<TripSummary>> {
        return api.getReadyVehicles(RentalApi.GetReadyVehiclesBody(officeId))
    }

    override fun getReviews(officeId: Int): Single<List<TripSummary>> {
        return api.getReturnedVehicles(RentalApi.GetReturnedVehiclesBody(officeId))
    }

    override fun submitReview(machineId: Int, comment: String, odometer: Double): Single<Boolean> {
        return api.updateVehicle(RentalApi.UpdateVehicleBody(machineId, comment, odometer))
    }
}
