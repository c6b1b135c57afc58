/*
 * Loads the company's beacons from the repository, caches them in beacons and publishes them
 * through loadingLiveData, emptyLiveData and beaconsLiveData, with failures sent through
 * errorEvent. A delete marks the beacon busy and calls the repository; on success it drops the
 * beacon from the cache and republishes the list. Requests run on the io scheduler and report on
 * the main thread, and every subscription is disposed in onCleared.
 */
package driveridbeacons

import app.access.UserAccess
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tortevio.unified.api.errorshandling.ApiException
import api.error.ApiErrorCode
import app.util.SingleLiveEvent
import app.model5.Beacon
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.notifications.repository.NotificationRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class DriverIdBeaconsViewModel : ViewModel(), KoinComponent {
    private var loadDisposable: Disposable? = null
    private var deleteDisposable: Disposable? = null
    /**
     * Holds earlier delete subscriptions replaced by a newer delete, so they keep running but are
     * still disposed in onCleared.
     */
    private val pendingDeleteDisposables = mutableListOf<Disposable>()
    private var beacons: List<Beacon> = emptyList()
    val session: UserAccess by inject()
    val beaconsRepository: NotificationRepository by inject()

    val loadingLiveData = MutableLiveData<Boolean>()

    val emptyLiveData = MutableLiveData<Boolean>()

    val beaconsLiveData = MutableLiveData<List<Beacon>>()

    val progressEvent = SingleLiveEvent<Void>()

    val dismissEvent = SingleLiveEvent<Void>()

    val loadedEvent = SingleLiveEvent<Void>()

    val updatedEvent = SingleLiveEvent<Void>()

    val errorEvent = SingleLiveEvent<Throwable>()

    fun fireDismissEvent() {
        dismissEvent.clearValue()
    }

    fun onDeleteClicked(beacon: Beacon) {
        deleteBeacon(beacon)
    }

    fun refreshBeacons() {
        loadBeacons()
    }

    fun refreshBeaconsAndNotifyLoaded() {
        loadBeacons()

        // This runs right after the load starts, before any result arrives.
        loadedEvent.clearValue()
    }

    fun refreshBeaconsAndNotifyUpdated() {
        loadBeacons()

        updatedEvent.clearValue()
    }

    private fun loadBeacons() {
        // Disposing the earlier load means only the most recent refresh delivers beacons or
        // errors.
        loadDisposable?.dispose()

        // A null companyId is sent as -1.
        loadDisposable = beaconsRepository.getNotificationSettings(session.companyId ?: -1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { loadingLiveData.setValue(true) }
                .doFinally { loadingLiveData.setValue(false) }
                .subscribe({ handleBeacons(it) }, { error -> handleLoadError(error) })
    }

    private fun deleteBeacon(beacon: Beacon) {
        // Marks the beacon as busy while the delete request runs
        beacon.enabled = true
        progressEvent.clearValue()

        // The earlier delete is kept rather than disposed, so two quick deletes both complete.
        deleteDisposable?.let { pendingDeleteDisposables.add(it) }

        // A null deviceId or user id is sent as -1.
        deleteDisposable = beaconsRepository.setNotificationTypeEnabled(beacon.deviceId ?: -1, beacon.user?.id ?: -1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ handleDeleteResult(it, beacon) }, { error -> handleDeleteError(error, beacon) })
    }

    private fun handleLoadError(error: Throwable) {
        errorEvent.setValue(error)
    }

    private fun handleBeacons(loadedBeacons: List<Beacon>) {
        beacons = loadedBeacons

        updateBeaconsState()
    }

    private fun handleDeleteError(error: Throwable, beacon: Beacon) {
        // The busy flag is cleared and the beacon stays in the cached list.
        beacon.enabled = false
        progressEvent.clearValue()

        errorEvent.setValue(error)
    }

    private fun handleDeleteResult(result: Boolean, beacon: Beacon) {
        beacon.enabled = false
        progressEvent.clearValue()

        if (result) {
            // Removes every cached beacon with that deviceId; for example, deleting one of three
            // beacons leaves two and emptyLiveData stays false.
            beacons = beacons.filter { it.deviceId != beacon.deviceId }

            updateBeaconsState()

            updatedEvent.clearValue()
        } else {
            // A false result from the repository is reported as an unknown-error ApiException.
            errorEvent.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    private fun updateBeaconsState() {
        // The empty flag and the list are always set together; deleting the last beacon sets the
        // flag to true and publishes an empty list.
        if (beacons.isNotEmpty()) {
            emptyLiveData.setValue(false)
            beaconsLiveData.setValue(beacons)
        } else {
            emptyLiveData.setValue(true)
            beaconsLiveData.setValue(emptyList())
        }
    }

    override fun onCleared() {
        super.onCleared()

        loadDisposable?.dispose()
        deleteDisposable?.dispose()
        pendingDeleteDisposables.forEach { it.dispose() }
    }
}
