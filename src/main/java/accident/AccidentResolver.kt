/*
 * Sets a machine's operational state and sends a reported-accident resolve request to the fleet
 * repository as two parallel Rx calls, then reports both outcomes through one callback.
 * resolveAccident resets the shared fields, runs both calls on the io scheduler, and delivers
 * their results on the Android main thread. It adds each call's disposable to subscriptions. Every
 * success or error handler records its outcome in the fields and passes its disposable to
 * onFinish, which removes it and invokes the callback only once the list is empty.
 * disposeSubscriptions cancels both calls, after which neither their handlers nor the callback
 * run.
 */
package accident

import app.fleet2.AlertResolution
import app.fleet2.OperationalState2
import app.fleet2.WarningType
import app.fleet.repository.FleetRepository
import app.repository.MachineApi
import model.OperationResult
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AccidentResolver(private val machineService: MachineApi, private val fleetService: FleetRepository) {
    /**
     * Disposables of calls still in flight; its size is the count of pending calls, so onFinish
     * treats an empty list as both calls being done.
     */
    private var subscriptions: MutableList<Disposable>
    /**
     * Fleet response; stays an empty OperationResult unless the fleet call succeeds.
     */
    private var result: OperationResult? = null
    /**
     * First error from either call; a later error does not replace it, so with two failures the
     * callback sees whichever arrived first.
     */
    private var lastError: Throwable? = null
    /**
     * Reported as the new resolution; holds AlertResolution.resolve until a successful fleet call
     * replaces it with the requested resolutionType.
     */
    private var resolution: AlertResolution? = null

    fun disposeSubscriptions() {
        for (subscription in subscriptions) {
            subscription.dispose()
        }
        subscriptions.clear()
    }

    /**
     * Set the machine state and load the fleet resolve result concurrently, invoking [callback] when both are complete.
     */
    fun resolveAccident(machineId: Int,
                        vehicleOperationalState: OperationalState2,
                        page: Int,
                        resolutionType: AlertResolution,
                        callback: ((result: OperationResult?, newResolution: AlertResolution?, error: Throwable?) -> Unit)?) {
        // Cancels calls still pending from an earlier request so their handlers cannot overwrite
        // the fields reset below or fire the old callback.
        disposeSubscriptions()
        result = OperationResult()
        this.resolution = AlertResolution.resolve
        lastError = null
        var serviceDisposable: Disposable? = null
        serviceDisposable = machineService.setMachineState(machineId, vehicleOperationalState)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { finishWithoutResult(serviceDisposable, callback) },
                        { error: Throwable -> recordMachineError(error, serviceDisposable, callback) }
                )

        subscriptions.add(serviceDisposable)

        var fleetDisposable: Disposable? = null
        fleetDisposable = fleetService.quaraTixResolve(WarningType.reportedAccident, resolutionType, machineId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { quaraTixResolveResult -> recordResolveResult(quaraTixResolveResult, resolutionType, fleetDisposable, callback) },
                        { error: Throwable -> recordFleetError(error, fleetDisposable, callback) }
                )

        subscriptions.add(fleetDisposable!!)
    }

    private fun recordMachineError(error: Throwable, disposable: Disposable?, callback: ((result: OperationResult?, newResolution: AlertResolution?, error: Throwable?) -> Unit)?) {
        if (lastError == null) {
            lastError = error
        }
        onFinish(disposable, callback)
    }

    private fun recordResolveResult(result: OperationResult, resolution: AlertResolution, disposable: Disposable?, callback: ((result: OperationResult?, newResolution: AlertResolution?, error: Throwable?) -> Unit)?) {
        this.result = result
        this.resolution = resolution
        onFinish(disposable, callback)
    }

    private fun recordFleetError(error: Throwable, disposable: Disposable?, callback: ((result: OperationResult?, newResolution: AlertResolution?, error: Throwable?) -> Unit)?) {
        if (lastError == null) {
            lastError = error
        }
        onFinish(disposable, callback)
    }

    private fun finishWithoutResult(disposable: Disposable?, callback: ((result: OperationResult?, newResolution: AlertResolution?, error: Throwable?) -> Unit)?) {
        onFinish(disposable, callback)
    }

    private fun onFinish(disposable: Disposable?, callback: ((result: OperationResult?, newResolution: AlertResolution?, error: Throwable?) -> Unit)?) {
        if (disposable != null) {
            subscriptions.remove(disposable)
        }
        // finish when no observables remain
        if (subscriptions.size <= 0) {
            callback?.invoke(result, resolution, lastError)
        }
    }

    init {
        subscriptions = ArrayList()
        result = OperationResult()
        resolution = AlertResolution.resolve
    }
}
