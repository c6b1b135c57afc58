/*
 * Gives the localized label for each OdometerSource by passing a fixed resource key to normalize.
 */
package app.mapping

import app.fleet2.OdometerSource
import app.i18n.normalize

fun OdometerSource.fuelCalcText(): String {
    // The when has no else, so a new OdometerSource constant fails to compile until it gets a
    // branch here.
    return when (this) {
        // unspecified shows as an empty string, not a translated placeholder.
        OdometerSource.unspecified -> ""
        OdometerSource.vehicleEcu -> normalize("machine_fuel_calculation_type_vehicle_ecu")
        OdometerSource.externalApi -> normalize("machine_fuel_calculation_type_external_api")
        OdometerSource.manual -> normalize("machine_fuel_calculation_type_manual")
        OdometerSource.notApplicable -> normalize("machine_fuel_calculation_type_not_applicable")
    }
}
