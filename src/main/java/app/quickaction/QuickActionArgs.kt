/*
 * Nullable inputs for quick actions; each branch reads the field it needs.
 */
package app.quickaction

import app.fleet2.Machine
import app.fleet2.MachineWithPosition
import java.util.Date

interface QuickActionArgs {
    val date: Date?
    val driverIdLight: MachineWithPosition?
    val accidentReport: Machine?
}
