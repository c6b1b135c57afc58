/*
 * Names alert kinds by the exact strings used in JSON, with value holding the same text as each
 * constant's annotation.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class AlertType(val value: String) {

    @SerializedName("DeviceUnplugged") deviceUnplugged("DeviceUnplugged"),
    @SerializedName("DevicePlugged") devicePlugged("DevicePlugged"),
    @SerializedName("DeviceCommunication") deviceCommunication("DeviceCommunication"),
    @SerializedName("LowVehicleBattery") lowVehicleBattery("LowVehicleBattery"),
    @SerializedName("LowDeviceBattery") lowDeviceBattery("LowDeviceBattery"),
    /**
     * Wire names such as TEMP_1_high differ from the constant names, so Gson matches on the
     * annotation: renaming a constant leaves the JSON unchanged, while editing the annotation text
     * changes what Gson accepts.
     */
    @SerializedName("TEMP_1_high") temperature1High("TEMP_1_high"),
    @SerializedName("TEMP_1_low") temperature1Low("TEMP_1_low"),
    @SerializedName("TEMP_2_high") temperature2High("TEMP_2_high"),
    @SerializedName("TEMP_2_low") temperature2Low("TEMP_2_low"),
    @SerializedName("TEMP_3_high") temperature3High("TEMP_3_high"),
    @SerializedName("TEMP_3_low") temperature3Low("TEMP_3_low"),
    @SerializedName("TEMP_4_high") temperature4High("TEMP_4_high"),
    @SerializedName("TEMP_4_low") temperature4Low("TEMP_4_low"),
    ;

    /**
     * The empty companion object lets other code declare extension functions on
     * AlertType.Companion.
     */
    companion object
}
