/*
 * Supplies the title and description strings for each machine selection option in notification
 * settings, each from its own normalize key.
 */
package app.mapping

import app.fleet2.MachineSelection
import app.i18n.normalize

fun MachineSelection.machineOptionTitle(): String? =
    when (this) {
        MachineSelection.selectedMachines ->
            normalize("notification_settings_selected_machines_option_title")
        MachineSelection.driverMachines ->
            normalize("notification_settings_driver_machines_option_title")
        MachineSelection.organizationMachines ->
            normalize("notification_settings_organization_machines_option_title")
        // Unspecified has no option text, so callers get null rather than a string.
        MachineSelection.unspecified -> null
    }

fun MachineSelection.machineOptionDescription(): String? =
    when (this) {
        MachineSelection.selectedMachines ->
            normalize("notification_settings_selected_machines_option_description")
        MachineSelection.driverMachines ->
            normalize("notification_settings_driver_machines_option_description")
        MachineSelection.organizationMachines ->
            normalize("notification_settings_organization_machines_option_description")
        // Mirrors machineOptionTitle: the same four cases, with description keys in place of title
        // keys.
        MachineSelection.unspecified -> null
    }
