/*
 * VehicleControlState subclass holding a list of trips that starts empty.
 */
package app.machines3

import app.journal.entity.Trip

class SubGroup : VehicleControlState() {
    var subItems = emptyList<Trip>()
}
