/*
 * Turns partner project tickets into titled groups for display. If a last-selected list is given,
 * it comes first as one group, sorted by code, under a localized title. The other projects are
 * sorted by code and then by name and split into runs of equal projectName, each run becoming a
 * group. The builder fields carry state across the loop, so calls on one instance must not
 * overlap.
 */
package app.partner

import app.i18n.normalize
import app.machines3.VehicleControlOverviewState
import app.model.reporting.ProjectActivityTicket

class PartnerProjectGrouper(private val sortPartnerProjectsUseCase: ProjectSorter) {

    private var groups: MutableList<VehicleControlOverviewState> = mutableListOf()
    private var currentGroupKey: String? = null
    private var currentGroup = VehicleControlOverviewState()
    private var currentItems = mutableListOf<ProjectActivityTicket>()

    private fun resetGroup() {
        currentGroup = VehicleControlOverviewState()
        currentItems = mutableListOf()
    }

    private fun flushGroup() {
        currentGroup.title = currentGroupKey.orEmpty()
        currentGroup.items = currentItems
        groups.add(currentGroup)
    }

    fun groupPartnerProjects(
        partnerProjectsList: List<ProjectActivityTicket>,
        lastSelectedPartnerProjectsList: List<ProjectActivityTicket>
    ): List<VehicleControlOverviewState> {
        // Replaced on each call so that groups from an earlier call never leak into this result.
        groups = mutableListOf()

        if (lastSelectedPartnerProjectsList.isNotEmpty()) {
            val sortedProjects = sortPartnerProjectsUseCase.sortByCode(lastSelectedPartnerProjectsList)
            groups.add(
                VehicleControlOverviewState().apply {
                    title = "partner_integration_trip_assignment_last_selected".normalize()
                    items = sortedProjects
                }
            )
        }

        var sortedProjects = sortPartnerProjectsUseCase
            .sortByCode(partnerProjectsList)
        // The name sort runs last, so name order decides the order of the groups.
        sortedProjects = sortPartnerProjectsUseCase.sortByName(sortedProjects)
        currentGroupKey = null
        // Example: names A, A, B give group A with two items and group B with one item; an empty
        // list adds nothing, so only the last-selected group, if any, is returned.
        sortedProjects.forEachIndexed { index, partnerProjectsResult ->
            if (currentGroupKey == null) {
                currentGroupKey = partnerProjectsResult.projectName
                resetGroup()
            }
            // A change of name closes the current run, and a new run starts with this item.
            if (currentGroupKey != partnerProjectsResult.projectName) {
                flushGroup()
                resetGroup()
                currentGroupKey = partnerProjectsResult.projectName
            }
            currentItems.add(partnerProjectsResult)
            // The loop only flushes when the name changes, so without this the last run would be
            // lost.
            if (index == sortedProjects.size - 1) {
                flushGroup()
            }
        }

        return groups
    }
}
