/*
 * Checks OdometerCalibrationViewModel and OdometerViewModel together with no screen attached.
 * successStepAfter captures what the flow view model posts on adjustmentResultEvent and passes it
 * to a fresh OdometerViewModel, the way the success step receives its input. Each case then reads
 * the distance and the OdometerCalibrationSuccessStatus that view model exposes.
 */
package commonscreens

import app.calibration.OdometerCalibrationSuccessInput
import app.calibration.OdometerCalibrationSuccessStatus
import app.calibration.OdometerCalibrationViewModel
import app.fleet2.CalibrationAction
import app.machines3.OdometerAdjustmentStatus
import odometer2.OdometerViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Odometer calibration (the flow's view models; its screens are still pending): the option the user took decides
 * the outcome the success step shows, with the new odometer and the count of adjustment trips.
 */
@RunWith(RobolectricTestRunner::class)
class OdometerCalibrationOutcomeTest {

    private fun successStepAfter(act: (OdometerCalibrationViewModel) -> Unit): OdometerViewModel {
        val flow = OdometerCalibrationViewModel()
        var result: OdometerCalibrationSuccessInput? = null
        // The observer is attached before act runs, so result holds the posted value; if nothing
        // is posted, applyOdometerData receives null.
        flow.adjustmentResultEvent.observeForever { result = it }
        act(flow)
        return OdometerViewModel().apply { applyOdometerData(result) }
    }

    @Test
    fun registerUpdateAndAdjustmentTripReachTheSuccessStep() {
        // Updating the register from 12000 to 12480 reports the new 12480 with a trip count of 0.
        val updated = successStepAfter { it.postCalibrationResult(12000.0, 12480.0, CalibrationAction.updateRegister, false) }
        assertEquals(12480.0, updated.getDistance().value!!, 0.0)
        assertEquals(OdometerCalibrationSuccessStatus(OdometerAdjustmentStatus.odometerRegisterUpdated, 0), updated.getOdometerState().value)

        val spread = successStepAfter { it.postCalibrationResult(12000.0, 12480.0, CalibrationAction.calibrateExistingTrips, false) }
        assertEquals(OdometerAdjustmentStatus.odometerDifferenceSpread, spread.getOdometerState().value!!.odometerCalibrationSuccessType)

        // The count of 2 passed here comes back unchanged in the status.
        val adjusted = successStepAfter { it.postAdjustmentTrip(12480.0, 2, true) }
        assertEquals(OdometerCalibrationSuccessStatus(OdometerAdjustmentStatus.adjustmentTripCreated, 2), adjusted.getOdometerState().value)
    }
}
