/*
 * Gson model of one sensor reading with its alarm thresholds, display formatting and optional KPI
 * samples. Every field is nullable except sensorId and status, which fall back to -1 and
 * unspecified.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName
import java.util.Date

class SensorValue {
    @SerializedName("Name")
    val name: String? = null

    @SerializedName("Description")
    var description: String? = null

    /**
     * The reading is a Float while both thresholds are Double, so comparing them widens the value.
     */
    @SerializedName("Value")
    val value: Float? = null

    /**
     * Each threshold comes with a separate validity flag; a threshold counts only when its flag is
     * true, and both may be null.
     */
    @SerializedName("HighAlarmThreshold")
    val highAlarmThreshold: Double? = null

    @SerializedName("IsHighAlarmThresholdValid")
    val isHighAlarmThresholdValid: Boolean? = null

    @SerializedName("LowAlarmThreshold")
    val lowAlarmThreshold: Double? = null

    @SerializedName("IsLowAlarmThresholdValid")
    val isLowAlarmThresholdValid: Boolean? = null

    @SerializedName("FormattedValue")
    val formattedValue: String? = null

    @SerializedName("Unit")
    val unit: String? = null

    /**
     * Number of decimals to show when formatting the value; it is null when the JSON omits it.
     */
    @SerializedName("DecimalCount")
    val decimalCount: Int? = null

    @SerializedName("ValueTime")
    val valueTime: Date? = null

    @SerializedName("KpiList")
    var kpiList: List<KpiSample>? = null

    @SerializedName("SensorId")
    val sensorId: Int = -1

    @SerializedName("Status")
    val status: SensorStatus = SensorStatus.unspecified

}
