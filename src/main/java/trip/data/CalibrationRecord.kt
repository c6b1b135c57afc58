/*
 * Gson model for calibration data. A field missing from the JSON keeps its default of null or
 * unspecified.
 */
package trip.data

import app.fleet2.OdometerCalibrationOption
import com.google.gson.annotations.SerializedName
import java.util.Date

class CalibrationRecord
{
    @SerializedName("PossibleStartCalibrationDate")
    val possibleStartCalibrationDate: Date? = null

    @SerializedName("Option")
    val option: OdometerCalibrationOption = OdometerCalibrationOption.unspecified
}
