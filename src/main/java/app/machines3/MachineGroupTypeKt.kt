/*
 * Maps each machine group type to its display label by passing a fixed text key to the i18n
 * normalize function.
 */
package app.machines3

import app.i18n.normalize

fun MachineGroupType.getGroupTypeLabel(): String
{
    // The when is exhaustive, so adding a MachineGroupType fails to compile until it gets a key
    // here; machineDescription uses machine_name and company uses organisation.
    val label = when(this)
    {
        MachineGroupType.manufacturer -> normalize("machine_manufacturer")
        MachineGroupType.model -> normalize("machine_model")
        MachineGroupType.vehicleType -> normalize("machine_vehicle_type")
        MachineGroupType.vehicleStatus -> normalize("machine_vehicle_status")
        MachineGroupType.machineDescription -> normalize("machine_name")
        MachineGroupType.fleetManager -> normalize("fleet_manager")
        MachineGroupType.deviceStatus -> normalize("device_operational_status")
        MachineGroupType.company -> normalize("organisation")
        MachineGroupType.ownerCompany -> normalize("machine_owner_company")
        MachineGroupType.realOwnerCompany -> normalize("machine_real_owner_company")
    }

    return label
}
