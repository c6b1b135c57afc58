/*
 * Loads a vehicle's getMileage result, kept as the accident, and its getTrips list in parallel,
 * then hands both to one callback. loadAccidents resets the shared fields, runs both calls on the
 * io scheduler with delivery on the Android main thread, and registers each disposable in
 * accidentSubscriptions. Each handler stores its value or the first error and calls onFinish,
 * which drops that disposable and invokes the callback once none remain. disposeSubscriptions
 * cancels pending calls, so neither their handlers nor the callback run.
 */
package accident

import accidentdata.Accident
import io.reactivex.disposables.Disposable
import app.vehicle.api.VehicleApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AccidentsLoader(private val vehicleControlService: VehicleApi) {
    /**
     * Pending calls; their emptiness is the only completion signal onFinish checks.
     */
    private var accidentSubscriptions: MutableList<Disposable>
    /**
     * Stays a fresh Accident() when the getMileage call fails.
     */
    private var accident: Accident? = null
    /**
     * Holds only the first error; for example, if getTrips fails and then getMileage fails, the
     * getTrips error is reported.
     */
    private var lastError: Throwable? = null
    /**
     * Stays an empty list when the getTrips call fails, so the callback gets an empty list plus
     * the error rather than null.
     */
    private var accidentsList: List<Accident>? = null

    /**
     * Dispose all active subscriptions and clear them.
     */
    fun disposeSubscriptions() {
        for (accidentDisposable in accidentSubscriptions) {
            accidentDisposable.dispose()
        }
        accidentSubscriptions.clear()
    }

    /**
     * Load the accident and the accidents list concurrently and invoke [callback] when both loads are complete.
     *
     * @see [disposeSubscriptions]
     *
     * @param callback invoked when loads are complete
     */
    fun loadAccidents(vehicleId: Int, period: Int, callback: ((accident: Accident?, accidentsList: List<Accident>?, error: Throwable?) -> Unit)?) {
        // Stops an earlier load first, so its late results cannot overwrite the values reset here
        // or reach an older callback.
        disposeSubscriptions()
        accident = Accident()
        accidentsList = emptyList()
        lastError = null
        var vehicleMileageDisposable: Disposable? = null
        vehicleMileageDisposable = vehicleControlService.getMileage(vehicleId, period)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { accident -> onAccidentLoaded(accident, vehicleMileageDisposable, callback) },
                        { error: Throwable -> onAccidentFailed(error, vehicleMileageDisposable, callback) }
                )

        accidentSubscriptions.add(vehicleMileageDisposable)

        var accidentsListDisposable: Disposable? = null
        accidentsListDisposable = vehicleControlService.getTrips(vehicleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { accidentsList -> onAccidentsListLoaded(accidentsList, accidentsListDisposable, callback) },
                        { error: Throwable -> onListFailed(error, accidentsListDisposable, callback) }
                )

        accidentSubscriptions.add(accidentsListDisposable)

    }

    private fun onAccidentFailed(error: Throwable, disposable: Disposable?, callback: ((accident: Accident?, accidentsList: List<Accident>?, error: Throwable?) -> Unit)?) {
        if (lastError == null) {
            lastError = error
        }
        onFinish(disposable, callback)
    }

    private fun onAccidentLoaded(accident: Accident, disposable: Disposable?, callback: ((accident: Accident?, accidentsList: List<Accident>?, error: Throwable?) -> Unit)?) {
        this.accident = accident
        onFinish(disposable, callback)
    }

    private fun onListFailed(error: Throwable, disposable: Disposable?, callback: ((accident: Accident?, accidentsList: List<Accident>?, error: Throwable?) -> Unit)?) {
        if (lastError == null) {
            lastError = error
        }
        onFinish(disposable, callback)
    }

    private fun onAccidentsListLoaded(accidentsList: List<Accident>, disposable: Disposable?, callback: ((accident: Accident?, accidentsList: List<Accident>?, error: Throwable?) -> Unit)?) {
        this.accidentsList = accidentsList
        onFinish(disposable, callback)
    }

    private fun onFinish(disposable: Disposable?, callback: ((accident: Accident?, accidentsList: List<Accident>?, error: Throwable?) -> Unit)?) {
        if (disposable != null) {
            // A null disposable, or one not in the list, leaves the count unchanged.
            accidentSubscriptions.remove(disposable)
        }
        // finish when no observables remain
        if (accidentSubscriptions.size <= 0) {
            callback?.invoke(accident, accidentsList, lastError)
        }
    }

    init {
        accidentSubscriptions = ArrayList()
        accident = Accident()
        accidentsList = emptyList()
    }
}
