/*
 * Mutable holder for a chosen OperationalState2, starting at unspecified.
 */
package app.machines3

import app.fleet2.OperationalState2

class DistanceUnitState {
    var unit: OperationalState2 = OperationalState2.unspecified
}
