/*
 * Callbacks for a calibration outcome: reset, success and failure carry the verification record,
 * while cancel carries none.
 */
package odometer

import app.calibration.OemOdometerVerification

interface OdometerCalibrationListener {

    fun onReset(tripInfo: OemOdometerVerification)

    fun onSuccess(tripInfo: OemOdometerVerification)

    fun onFailure(tripInfo: OemOdometerVerification)

    fun onCancel()

}
