/*
 * VehicleControlState subclass holding a list of SubGroup entries that starts empty.
 */
package app.machines3

class MachineGroup2 : VehicleControlState() {
    var groups = emptyList<SubGroup>()
}
