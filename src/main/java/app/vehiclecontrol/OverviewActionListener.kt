/*
 * Callback taking the visit type and optional payload of a tapped overview action.
 */
package app.vehiclecontrol

import app.machines3.VisitType

interface OverviewActionListener {
    fun onItemAction(type: VisitType, payload: Any?)
}
