/*
 * Callback through which an implementer is asked to delete a given beacon.
 */
package driveridbeacons

import app.model5.Beacon

interface DriverIdBeaconDeleteListener {
    fun onDeleteRequested(beacon: Beacon)
}
