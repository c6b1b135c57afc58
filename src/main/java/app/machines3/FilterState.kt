/*
 * Mutable holder of an optional name and a list of refueling records that starts empty.
 */
package app.machines3

import model.RefuelingRecord

class FilterState {
    var name: String? = null
    var items = emptyList<RefuelingRecord>()
}
