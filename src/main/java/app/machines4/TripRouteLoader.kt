/*
 * Loads a vehicle and its trip details in parallel and reports both through one callback once
 * every request has finished. loadVehicleAndTrips resets the shared vehicleInfo, tripResult and
 * error fields, starts the requests and tracks them in subscriptions. Each completion handler
 * stores its result and calls tryCompleteRequest, which fires the callback when that list is
 * empty. An ongoing trip triggers a further route request before its details count as complete,
 * and cancelSubscriptions drops all pending work so no callback follows it.
 */
package app.machines4

import app.fleet2.MachineWithPosition
import app.fleet2.TripSummary2
import app.journal.entity.Trip
import app.journal.entity.TripPosition
import app.repository.MachineApi
import app.trips.ReportApi
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TripRouteLoader(private val machineService: MachineApi, private val tripsService: ReportApi) {

    /**
     * Route request for an ongoing trip, kept apart from subscriptions so it does not count toward
     * completion by itself.
     */
    private var tripSubscription: Disposable? = null
    private var vehicleInfo: MachineWithPosition? = null
    private var tripResult: TripSummary2? = null
    private var error: Throwable? = null
    private var subscriptions: MutableList<Disposable> = mutableListOf()

    private fun loadTripRoute(trip: Trip, onComplete: ((List<TripPosition>) -> Unit)?) {
        // Disposes a still-running route request so only the latest one can call back.
        tripSubscription?.dispose()
        tripSubscription = tripsService.getDriverRankings(trip.tripId, trip.machineId, trip.startTime)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onComplete?.invoke(it) }, { onComplete?.invoke(emptyList()) })


    }

    fun cancelSubscriptions() {
        subscriptions.forEach { i -> i.dispose() }
        subscriptions.clear()
        tripSubscription?.dispose()
    }

    /**
     * The exception is stored unless a vehicle error is already set, so either failure reaches the callback's error argument.
     */
    private fun completeTripError(exception: Throwable, subscription: Disposable?, callback: ((MachineWithPosition?, TripSummary2?, Throwable?) -> Unit)?) {
        error = error ?: exception
        tryCompleteRequest(subscription, callback)
    }

    private fun completeTripSuccess(tripSummary: TripSummary2, subscription: Disposable?, callback: ((MachineWithPosition?, TripSummary2?, Throwable?) -> Unit)?) {
        tripResult = tripSummary
        tryCompleteRequest(subscription, callback)
    }

    private fun completeVehicleError(error: Throwable, subscription: Disposable?, callback: ((MachineWithPosition?, TripSummary2?, Throwable?) -> Unit)?) {
        // Overwrites any stored error, so a vehicle failure takes precedence over a trip failure.
        this.error = error
        tryCompleteRequest(subscription, callback)
    }

    // Invokes the callback once no request is pending anymore
    private fun tryCompleteRequest(subscription: Disposable?, callback: ((MachineWithPosition?, TripSummary2?, Throwable?) -> Unit)?) {
        // Removes the finished request; if both requests are pending, the first result waits here
        // for the second.
        subscription?.let { subscriptions.remove(it) }
        if (subscriptions.size <= 0) {
            callback?.invoke(vehicleInfo, tripResult, error)
        }
    }

    private fun completeVehicleSuccess(vehicle: MachineWithPosition, subscription: Disposable?, callback: ((MachineWithPosition?, TripSummary2?, Throwable?) -> Unit)?) {
        vehicleInfo = vehicle
        tryCompleteRequest(subscription, callback)
    }

    fun loadVehicleAndTrips(vehicle: MachineWithPosition?, machineId: Int, callback: ((MachineWithPosition?, TripSummary2?, Throwable?) -> Unit)?) {
        cancelSubscriptions()
        // A supplied vehicle is reported as is and skips the vehicle request.
        vehicleInfo = vehicle
        tripResult = null
        error = null

        if (vehicle == null) {
            var subscription: Disposable? = null
            var single = machineService.getMachine(machineId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            subscription = single.subscribe({ completeVehicleSuccess(it, subscription, callback) },
                { completeVehicleError(it, subscription, callback) })
            subscriptions.add(subscription!!)
        }

        var subscription: Disposable? = null
        var single = tripsService.getDetails(machineId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        subscription = single.subscribe({
            val t = it.ongoingTrip
            if (t !=null) {
                // The details request stays in subscriptions until the route arrives, so the
                // callback waits for the route too.
                loadTripRoute(t) { list ->
                    it.ongoingTripRoutePoints = list
                    completeTripSuccess(it, subscription, callback)
                }
            }
            else {
                completeTripSuccess(it, subscription, callback)
            }
        },
            { completeTripError(it, subscription, callback) })
        subscriptions.add(subscription!!)
    }
}
