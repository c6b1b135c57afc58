/*
 * Bundles the optional refueling record, its machine and the action type into one object that Gson
 * writes as JSON under the SerializedName keys.
 */
package app.refueling2

import app.fleet2.MachineWithPosition
import model.RefuelingRecord
import com.google.gson.annotations.SerializedName

data class RefuelingDetailsInputDataContainer(@SerializedName("Refueling") val refueling: RefuelingRecord?,
                                              @SerializedName("Machine") val machine: MachineWithPosition,
                                              @SerializedName("RefuelingDetailsActionType") val refuelingDetailsActionType: RefuelingDetailsActionType)
