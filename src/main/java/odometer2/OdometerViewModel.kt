/*
 * Exposes odometer distance, date and calibration status as LiveData, which applyOdometerData
 * fills from a calibration input.
 */
package odometer2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.calibration.OdometerCalibrationSuccessInput
import app.calibration.OdometerCalibrationSuccessStatus
import app.machines3.OdometerAdjustmentStatus
import org.koin.core.component.KoinComponent
import java.util.Date

class OdometerViewModel : ViewModel(), KoinComponent {

    private val distance = MutableLiveData<Double>()

    private val date = MutableLiveData<Date>()

    private val odometerState = MutableLiveData<OdometerCalibrationSuccessStatus>()

    /**
     * These getters return the mutable LiveData itself, so any holder can also set values.
     */
    fun getDate(): MutableLiveData<Date> {
        return date
    }

    fun getDistance(): MutableLiveData<Double> {
        return distance
    }

    fun getOdometerState(): MutableLiveData<OdometerCalibrationSuccessStatus> {
        return odometerState
    }

    fun applyOdometerData(odometerData: OdometerCalibrationSuccessInput?) {
        // A null input still publishes distance 0.0, a null date, existingOdometerConfirmed and
        // zero trips, so the state observer receives a non-null status.
        distance.value = odometerData?.newOdometer ?: 0.0
        date.value = odometerData?.date
        val state = odometerData?.odometerCalibrationSuccessType ?: OdometerAdjustmentStatus.existingOdometerConfirmed
        val trips = odometerData?.adjustmentTripsCount ?: 0
        val output = OdometerCalibrationSuccessStatus(state, trips)
        odometerState.value = output
    }
}
