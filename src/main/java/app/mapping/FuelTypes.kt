/*
 * Turns each FuelType into a localized label through normalize and sorts fuel types into the
 * petrol group or the rest. The FuelTypes object gives callers the same two answers as plain
 * functions that take the type as an argument.
 */
package app.mapping

import app.fleet2.FuelType
import app.i18n.normalize

fun FuelType.fuelTypeText(): String {
    return when (this) {
        FuelType.notAvailable -> normalize("machine_fuel_type_na")
        FuelType.gasoline -> normalize("machine_fuel_type_gasoline")
        FuelType.diesel -> normalize("machine_fuel_type_diesel")
        FuelType.e85 -> normalize("machine_fuel_type_e85")
        // cng is labelled with the generic "gas" key.
        FuelType.cng -> normalize("machine_fuel_type_gas")
        FuelType.other -> normalize("machine_fuel_type_other")
        FuelType.electric -> normalize("machine_fuel_type_electric")
        FuelType.hydrogen -> normalize("machine_fuel_type_hydrogen")
    }
}

/**
 * True only for gasoline and diesel; e85 and the other types count as not petrol.
 */
val FuelType.isPetrol: Boolean
    get() {
        return when (this) {
            FuelType.gasoline, FuelType.diesel -> true
            // Every other constant is named instead of using else, so a new FuelType must be
            // placed in one group before this compiles.
            FuelType.notAvailable, FuelType.e85, FuelType.cng, FuelType.other, FuelType.electric, FuelType.hydrogen -> false
        }
    }

/** The callers' name for the two functions above. */
object FuelTypes {
    fun fuelTypeText(fuelType: FuelType): String = fuelType.fuelTypeText()
    fun isPetrol(fuelType: FuelType): Boolean = fuelType.isPetrol
}
