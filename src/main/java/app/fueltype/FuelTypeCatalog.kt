/*
 * Supplies the fixed set of fuel type options as one FuelTypeItem per FuelType, starting with
 * notAvailable.
 */
package app.fueltype

import app.fleet2.FuelType
import app.machines3.FuelTypeItem

class FuelTypeCatalog {

    fun getFuelTypes(): List<FuelTypeItem> {
        // A new list of seven items is built on each call, and its order is the order the options
        // are listed in.
        return listOf(
            FuelTypeItem(FuelType.notAvailable),
            FuelTypeItem(FuelType.gasoline),
            FuelTypeItem(FuelType.diesel),
            FuelTypeItem(FuelType.e85),
            FuelTypeItem(FuelType.cng),
            FuelTypeItem(FuelType.other),
            FuelTypeItem(FuelType.electric)
        )
    }
}
