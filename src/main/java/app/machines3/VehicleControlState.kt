/*
 * Open, mutable set of generic UI state values that start empty, false or zero, and subclasses can
 * extend it.
 */
package app.machines3

open class VehicleControlState {
    var text: String = ""
    var visible: Boolean = false
    var count: Int = 0
    var amount: Double = 0.0
    var offset: Int = 0
    var limit: Int = 0
    var score: Double = 0.0
    var size: Int = 0
    var enabled: Boolean = false
    var selected: Boolean = false
}
