package app.mapping

import app.fleet2.VehicleCategory

/**
 * The text a list shows for a vehicle category: its filter name, e.g. "WheelLoader".
 */
val VehicleCategory.displayLabel: String
    get() = filterValue
