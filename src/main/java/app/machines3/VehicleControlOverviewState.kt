/*
 * Mutable overview state holding a selected flag, a title and a ProjectActivityTicket list,
 * starting unselected, blank and empty.
 */
package app.machines3

import app.model.reporting.ProjectActivityTicket

class VehicleControlOverviewState {
    var selected: Boolean = false
    var title: String = ""
    var items: List<ProjectActivityTicket> = listOf()
}
