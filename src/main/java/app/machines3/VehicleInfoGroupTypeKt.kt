/*
 * Maps each vehicle information section to a label by passing a fixed key to the i18n normalize
 * function; the when is exhaustive, so a new section fails to compile until it gets a key.
 */
package app.machines3

import app.i18n.normalize

fun VehicleInfoGroupType.getGroupTypeLabel(): String
{
    val label = when(this)
    {
        VehicleInfoGroupType.vehicle -> normalize("vehicle")
        VehicleInfoGroupType.owner -> normalize("machine_owner_information")
        VehicleInfoGroupType.agreements -> normalize("machine_agreements_information")
        VehicleInfoGroupType.system -> normalize("machine_system_information")
        VehicleInfoGroupType.service -> normalize("maintenance_service_information")
        VehicleInfoGroupType.inspection -> normalize("maintenance_inspection_information")
    }

    return label
}
