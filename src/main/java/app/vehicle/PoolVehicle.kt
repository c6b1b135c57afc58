package app.vehicle

import app.fleet2.MachineWithPosition

/**
 * The pool vehicle the driver is checked into, as User.asmx/GetPoolVehicleLogoutSettingsForDriver
 * reports it; machine is null when the driver is checked into none.
 */
class PoolVehicle(val machine: MachineWithPosition?)
