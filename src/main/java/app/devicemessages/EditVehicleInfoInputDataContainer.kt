/*
 * Input for editing vehicle info: the device and machine, plus two flags that allow editing the
 * info and the odometer.
 */
package app.devicemessages

import app.fleet2.Machine
import com.google.gson.annotations.SerializedName

/**
 * Gson fills these from the capitalised JSON keys in the annotations; device and machine may be
 * null.
 */
data class EditVehicleInfoInputDataContainer(@SerializedName("Device") val device : app.device.Device?,
                                             @SerializedName("Machine") val machine: Machine?,
                                             @SerializedName("IsEditVehicleInfoAllowed") val isEditVehicleInfoAllowed : Boolean,
                                             @SerializedName("IsEditVehicleOdometerAllowed") val isEditVehicleOdometerAllowed : Boolean)
