/*
 * Data class wrapping one CarUsageType, so equality and copy go by that value.
 */
package app.machines3

import app.fleet2.CarUsageType

data class MachineTypeItem(val machineType: CarUsageType)
