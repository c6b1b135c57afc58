/*
 * Splits the distance between a current and a new odometer reading into two whole-number parts and
 * sends the chosen split to the machine service. applyRecord loads the readings and must come
 * first. setSplitTotal then derives the total and an initial near-even split. The setters move the
 * split while keeping both parts summing to that total, and saveSplits submits it. The total and
 * split are published through LiveData, the request outcome through one-shot events, and loading
 * state while a request runs.
 */
package app.journal.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.error.ApiErrorCode
import app.calibration.AdjustmentTripDistanceParts
import app.calibration.AdjustmentTripsData
import app.calibration.OdometerAdjustmentTripInput
import app.format.NumberRounding
import app.repository.MachineApi
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MileageViewModel : ViewModel(), KoinComponent {
    val service: MachineApi by inject()

    val totalValue = MutableLiveData<Int>()
    val splitLiveData = MutableLiveData<AdjustmentTripDistanceParts>()
    val loadingLiveData = MutableLiveData<Boolean>()
    /**
     * Both a thrown error and a false success flag from the service arrive here.
     */
    val errorEvents = SingleLiveEvent<Throwable?>()
    val resultEvents = SingleLiveEvent<AdjustmentTripsData?>()

    private var requestDisposable: Disposable? = null
    private var leftValue = 0
    private var rightValue = 0
    private var startValue = 0.0
    private var endValue = 0.0
    /**
     * Stays -1 when applyRecord gets a null record.
     */
    private var selectedId = -1
    private var flagged = false

    private fun postError(throwable: Throwable) {
        errorEvents.value = throwable
    }

    private fun postResult(success: Boolean, odometer: Double, splits: Int) {
        if (success) {
            resultEvents.value = AdjustmentTripsData(odometer, splits, flagged)
        } else {
            errorEvents.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    private fun getStartValue(): Double = NumberRounding.round(startValue, 0) ?: 0.0

    private fun getEndValue(): Double = NumberRounding.round(endValue, 0) ?: 0.0

    fun setSplitTotal() {
        recalculateSplit()
    }

    fun setLeftSplit(value: Int) {
        // Nothing happens until setSplitTotal has published a nonzero total.
        val total = totalValue.value ?: return
        if (total == 0) return
        leftValue = value
        rightValue = total - value
        splitLiveData.value = AdjustmentTripDistanceParts(leftValue, rightValue)
    }

    fun setSplitRight(value: Int) {
        val total = totalValue.value ?: return
        if (total == 0) return
        // An out-of-range value keeps the previous parts, but they are still republished so
        // observers fall back to them.
        if (value in 0..total) {
            rightValue = value
            leftValue = total - value
        }
        splitLiveData.value = AdjustmentTripDistanceParts(leftValue, rightValue)
    }

    fun setSplitLeft(value: Int) {
        val total = totalValue.value ?: return
        if (total == 0) return
        if (value in 0..total) {
            leftValue = value
            rightValue = total - value
        }
        splitLiveData.value = AdjustmentTripDistanceParts(leftValue, rightValue)
    }

    fun applyRecord(record: OdometerAdjustmentTripInput?) {
        selectedId = record?.machineId ?: -1
        startValue = record?.currentOdometer ?: 0.0
        endValue = record?.newOdometer ?: 0.0
        flagged = record?.isOngoingTrip ?: false
    }

    private fun recalculateSplit() {
        // Both readings are rounded before subtracting, and a zero or negative gap becomes 1, with
        // endValue moved to startValue plus the gap. For example, 1000 and 1005 give total 5,
        // right 2 and left 3, while 1000 and 990 give total 1, endValue 1001, right 0 and left 1.
        var total = getEndValue() - getStartValue()
        if (total <= 0.0) total = 1.0
        endValue = startValue + total
        val totalInt = total.toInt()
        rightValue = totalInt / 2
        leftValue = totalInt - rightValue
        totalValue.value = totalInt
        splitLiveData.value = AdjustmentTripDistanceParts(leftValue, rightValue)
    }

    fun saveSplits() {
        val total = totalValue.value ?: return
        if (total == 0) return
        // The left part holding the whole total gives one split, otherwise two: with total 5, left
        // 5 gives 1 and left 3 gives 2.
        val splits = if (leftValue == total) 1 else 2
        saveData(selectedId, endValue, leftValue.toDouble(), splits)
    }

    private fun saveData(
        machineId: Int, value: Double, distance: Double, splits: Int
    ) {
        // Cancelling the earlier request first keeps an older response from posting after a newer
        // one.
        requestDisposable?.dispose()
        requestDisposable = service.updateMachine(
            machineId,
            value,
            null,
            true,
            distance
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingLiveData.value = true }
            .doFinally { loadingLiveData.value = false }
            .subscribe(
                { success -> postResult(success, value, splits) },
                { error -> postError(error) }
            )
    }

    override fun onCleared() {
        super.onCleared()
        requestDisposable?.dispose()
    }
}
