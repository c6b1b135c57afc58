/*
 * Loads a vehicle's maintenance, its planned service and optionally a workshop booking as a serial
 * chain of three VehicleApi requests, each started from the previous one's success callback. Every
 * request runs on the io scheduler and delivers on the Android main thread. Each request keeps its
 * Disposable in its own field, so starting it again cancels the pending one, and dispose cancels
 * all three.
 */
package app.vehicle2

import app.booking2.ServiceBooking
import app.booking2.WorkshopBooking
import app.fleet2.ServiceType
import app.vehicle.api.VehicleApi
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ServiceBookingLoader(private val vehicleControlService: VehicleApi) {
    /**
     * One Disposable per request kind, so each can be replaced independently.
     */
    private var maintenanceDisposable: Disposable? = null
    private var bookingDisposable: Disposable? = null
    private var serviceDisposable: Disposable? = null

    fun dispose() {
        maintenanceDisposable?.dispose()
        bookingDisposable?.dispose()
        serviceDisposable?.dispose()
    }

    /**
     * Loads the maintenance, then the planned service and, when [serviceId] is given,
     * the booking for that service, and hands all of them to [onResult].
     */
    fun loadServiceDetails(
        vehicleId: Int,
        serviceId: Int?,
        onResult: ((ServiceBooking, WorkshopBooking?, WorkshopBooking?) -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ) {
        // Cancels any chain still running, so its callbacks cannot fire after a new load begins.
        dispose()

        loadMaintenance(vehicleId, { maintenance ->
            loadServices(vehicleId, { scheduledService ->
                if (serviceId != null) {
                    // Argument order matters: the booking loaded for serviceId goes in the second
                    // slot and the planned service in the third; without serviceId the second slot
                    // is null.
                    loadBookings(vehicleId, serviceId, { unscheduledService ->
                        onResult?.invoke(maintenance, unscheduledService, scheduledService)
                    }, {
                        // The first failing request reports to onError and ends the chain, since
                        // later requests start only on success.
                        onError?.invoke(it)
                    })

                } else {
                    onResult?.invoke(maintenance, null, scheduledService)
                }

            }, {
                onError?.invoke(it)
            })
        }, {
            onError?.invoke(it)
        })
    }

    private fun loadServices(
        vehicleId: Int,
        onSuccess: ((WorkshopBooking?) -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ) {
        serviceDisposable?.dispose()
        // Keeps only the first service whose type is planned, or passes null when there is none.
        serviceDisposable = vehicleControlService.getAlarms(vehicleId, null, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ serviceList ->
                onSuccess?.invoke(serviceList.find { service ->
                    service.serviceType == ServiceType.planned
                })
            }, {
                onError?.invoke(it)
            })
    }

    private fun loadBookings(
        vehicleId: Int,
        serviceId: Int,
        onSuccess: ((WorkshopBooking) -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ) {
        bookingDisposable?.dispose()
        bookingDisposable = vehicleControlService.getKilometers(vehicleId, serviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess?.invoke(it) }, { onError?.invoke(it) })
    }

    private fun loadMaintenance(
        vehicleId: Int,
        onSuccess: ((ServiceBooking) -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ) {
        maintenanceDisposable?.dispose()
        maintenanceDisposable = vehicleControlService.getVehicleCost(vehicleId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess?.invoke(it) }, { onError?.invoke(it) })
    }
}
