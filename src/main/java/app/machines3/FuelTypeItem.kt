/*
 * Data class wrapping one mutable FuelType, so equality compares that fuel type.
 */
package app.machines3

import app.fleet2.FuelType

data class FuelTypeItem(var fuelType: FuelType)
