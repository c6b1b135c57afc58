package app.driver.trips

import app.fleet2.Machine

/***
 * Data class holding the list of machines to select from and the currently selected machine
 */
data class DriverTripsListSelectMachineContainer(
    val machinesList : List<Machine>,
    val currentMachine : Machine?
)
