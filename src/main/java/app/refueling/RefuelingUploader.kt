/*
 * Validates refueling input, uploads attached files through FileUploader, and then adds or updates
 * the refueling record through RefuelingRepository. Either submit call first cancels pending
 * uploads and the matching earlier subscription, so only the latest submission delivers results.
 * The repository call runs on the io scheduler, and its result reaches onResult or onError on the
 * Android main thread. A failed check is reported only through the listener set with setListener,
 * so that listener should be set before submitting. disposeAll cancels every upload and
 * subscription, for example when the screen goes away.
 */
package app.refueling

import app.fleet2.FileInfo
import app.fleet2.NoteType
import app.files.FileUploader
import app.machines3.ParcelableImageItem
import app.mapping.toFileEntities
import app.repository.MachineApi
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import refueling.data.RefuelingRepository
import java.util.Date

class RefuelingUploader(
        private val refuelingService: RefuelingRepository,
        private val machineService: MachineApi,
        private val uploadFileUseCase: FileUploader) {
    /**
     * Receives validation failures; when it is null, invalid input is dropped without any
     * callback.
     */
    private var listener: RefuelingUploadListener? = null

    /**
     * Each operation keeps its own subscription, so a new submit or disposeAll can cancel it
     * without touching the others.
     */
    private var refuelingDisposable: Disposable? = null //Store rx result
    private var updateDisposable: Disposable? = null //Store rx result
    private var deleteDisposable: Disposable? = null
    private var syncDisposable: Disposable? = null

    /**
     * Factor used by scaleTolerance; a total of 80 becomes 20 in the repository call.
     */
    private val ratio = 0.25
    private val uploadTag =  "Refueling"

    // Submits new refueling
    fun submitNewRefueling(machineId: Int, date: Date, volume: Double,
                           total:Double, fullTank:Boolean, rate: Double,
                           fileItemsList:List<ParcelableImageItem>,
                           maxVolume:Double?,
                           checkMaxValidVolume: Boolean,
                           onResult: ((Boolean) -> Unit)?,
                           onError: ((Throwable) -> Unit)?) {
        // Cancelling first stops an earlier upload or save from finishing after this newer
        // submission.
        uploadFileUseCase.cancelAll()
        refuelingDisposable.let { it?.dispose() }
        if (validateInputs(rate, volume, total, maxVolume, checkMaxValidVolume)) {
            uploadAndSave(machineId, date, volume, total, fullTank, rate, fileItemsList, onResult, onError)
        }
    }

    // Submits updated refueling
    fun submitUpdatedRefueling(refuelingId: Int, machineId: Int, date: Date, volume: Double,
                               total: Double, fullTank: Boolean, rate: Double,
                               fileItemsList:List<ParcelableImageItem>,
                               maxVolume: Double?, checkMaxValidVolume: Boolean,
                               onResult: ((Boolean) -> Unit)?,
                               onError: ((Throwable) -> Unit)?) {
        uploadFileUseCase.cancelAll()
        updateDisposable.let { it?.dispose() }
        if(validateInputs(rate, volume, total, maxVolume, checkMaxValidVolume)){
            uploadAndUpdate(refuelingId, date, volume, total, fullTank, rate, maxVolume, fileItemsList, onResult, onError)
        }
    }

    // Sets the listener for upload events
    fun setListener(listener: RefuelingUploadListener?) {
        this.listener = listener
    }

    // Disposes of all active subscriptions (cleanup)
    fun disposeAll() {
        uploadFileUseCase.cancelAll()
        refuelingDisposable.let {it?.dispose()}
        updateDisposable.let {it?.dispose()}
        deleteDisposable.let {it?.dispose()}
        syncDisposable.let {it?.dispose()}
    }

    // Validates user inputs and triggers appropriate listener callbacks
    private fun validateInputs(rate: Double, volume: Double, total: Double,
                               maxVolume: Double?, checkMaxValidVolume: Boolean) : Boolean {
        // The checks run in this order and return at the first failure, so only one problem is
        // reported per submit, and rate wins over total and volume.
        when {
            rate <= 0 -> {listener?.onInvalidRate(this); return false}
            total <= 0 -> {listener?.onInvalidTotal(this); return false}
            volume <= 0 -> {listener?.onInvalidVolume(this); return false}
            // The volume may exceed maxVolume by up to 10 percent. With maxVolume 50 the limit is
            // 55: 55 passes and 56 fails. The listener gets the unscaled maxVolume. When maxVolume
            // is null or the check is off, any positive volume passes.
            checkMaxValidVolume && maxVolume != null && volume > maxVolume.times(1.1) ->
            {listener?.onVolumeExceedsLimit(this, maxVolume); return false}
        }
        return true
    }

    // Scales the value by the ratio
    private fun scaleTolerance(value: Double): Double = ratio * value

    // Uploads files and saves refueling data
    private fun uploadAndSave(machineId: Int, date: Date, volume: Double, total: Double,
                              fullTank: Boolean, rate: Double,
                              fileItemsList: List<ParcelableImageItem>,
                              onResult: ((Boolean) -> Unit)?,
                              onError: ((Throwable) -> Unit)?) {
        // The repository save starts only after every file upload succeeds; an upload error goes
        // straight to onError, and nothing is saved.
        uploadFileUseCase.upload(NoteType.refueling, uploadTag, fileItemsList, null, null,
        onSuccess = {
            saveRefueling(machineId, date, volume, total, fullTank, rate, fileItemsList, onResult, onError)
        }, onError = { error ->onError?.invoke(error) })
    }

    // Uploads files and updates existing refueling data
    private fun uploadAndUpdate(machineId: Int, date: Date, volume: Double,
                                total: Double, fullTank: Boolean, rate: Double,
                                maxVolume: Double?,
                                fileItemsList: List<ParcelableImageItem>,
                                onResult: ((Boolean) -> Unit)?,
                                onError: ((Throwable) -> Unit)?) {
        uploadFileUseCase.upload(NoteType.refueling, uploadTag, fileItemsList, null, null,
                onSuccess = {
                    updateRefueling(machineId, date, volume, total, fullTank, rate, maxVolume, fileItemsList, onResult, onError)
                },
                onError = { error -> onError?.invoke(error) })
    }

    // Subscribes to refueling service to save refueling data
    private fun saveRefueling(machineId: Int, date: Date, volume: Double,
                              total: Double, fullTank: Boolean, rate: Double,
                              fileItemsList: List<ParcelableImageItem>,
                              onResult: ((Boolean) -> Unit)?,
                              onError: ((Throwable) -> Unit)?) {
        // Dropping an earlier save subscription means only this save's result reaches the
        // callbacks.
        refuelingDisposable?.dispose() // Dispose any existing subscription

        // Add new refueling
        var result = refuelingService.addRefueling(
            machineId, date, volume, total, scaleTolerance(total), fullTank, rate,
            FileInfo.toFileEntities(fileItemsList)
        )
        // The repository call runs on the io scheduler, and the callbacks run on the main thread,
        // so they can touch UI.
        result = result.subscribeOn(Schedulers.io())
        result = result.observeOn(AndroidSchedulers.mainThread())

        refuelingDisposable = result.subscribe(
                { isSuccess -> onResult?.invoke(isSuccess) },
                { error -> onError?.invoke(error) })
    }

    // Subscribes to refueling service to update existing refueling data
    private fun updateRefueling(machineId: Int, date: Date, volume: Double, total: Double,
                                fullTank: Boolean, rate: Double,  maxVolume: Double?,
                                fileItemsList: List<ParcelableImageItem>,
                                onResult: ((Boolean) -> Unit)?,
                                onError: ((Throwable) -> Unit)?) {
        // Update existing refueling operation
        var result = refuelingService.updateRefueling(
            machineId, date, volume, total, scaleTolerance(total), fullTank, rate,
            FileInfo.toFileEntities(fileItemsList)
        )

        result = result.subscribeOn(Schedulers.io())
        result = result.observeOn(AndroidSchedulers.mainThread())

        // Kept so that submitUpdatedRefueling or disposeAll can cancel this update before it
        // completes.
        updateDisposable = result.subscribe(
                { isSuccess -> onResult?.invoke(isSuccess) },
                { error -> onError?.invoke(error) }
        )
    }
}
