/*
 * Mutable holder of a MachineSelection that starts as MachineSelection.unspecified.
 */
package app.machines3

import app.fleet2.MachineSelection

class SelectedUnitHolder {
    var unit = MachineSelection.unspecified
}
