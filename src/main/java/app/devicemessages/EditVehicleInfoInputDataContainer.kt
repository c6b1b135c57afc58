package app.devicemessages

import app.fleet2.Machine
import ww.c_2

/**
 * Device and machine are both optional; two separate flags gate info and odometer editing.
 */
data class EditVehicleInfoInputDataContainer(@c_2("Device") val device : app.device.Device?,
                                             @c_2("Machine") val machine: Machine?,
                                             @c_2("IsEditVehicleInfoAllowed") val isEditVehicleInfoAllowed : Boolean,
                                             @c_2("IsEditVehicleOdometerAllowed") val isEditVehicleOdometerAllowed : Boolean)
