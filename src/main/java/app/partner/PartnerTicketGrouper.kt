/*
 * Builds titled ticket groups for display. An optional "last selected" group, sorted by name,
 * comes first. The remaining tickets are sorted by name and then by code, and each run of
 * consecutive tickets with the same status becomes one group. The grouping keeps its working state
 * in fields that each call resets.
 */
package app.partner

import app.fleet2.PreparationState
import app.i18n.normalize
import app.machines3.SuggestionsState
import app.mapping.partnerTicketStatusText
import app.model.reporting.Ticket

class PartnerTicketGrouper(private val sortGarroLorUseCase: TicketSorter) {

    private var groups: MutableList<SuggestionsState> = mutableListOf()
    private var currentCompany: PreparationState? = null
    private var currentGroup = SuggestionsState()
    private var currentItems = mutableListOf<Ticket>()

    private fun resetGroup() {
        currentGroup = SuggestionsState()
        currentItems = mutableListOf()
    }

    /**
     * Titles the group with the status text of currentCompany, or an empty string when there is
     * none, then appends it.
     */
    private fun flushGroup() {
        currentGroup.title = currentCompany?.partnerTicketStatusText().orEmpty()
        currentGroup.items = currentItems
        groups.add(currentGroup)
    }

    fun groupGarroLor(
        garroLorList: List<Ticket>,
        lastSelectedGarroLorList: List<Ticket>
    ): List<SuggestionsState> {
        // A fresh list per call keeps earlier results unchanged.
        groups = mutableListOf()

        if (lastSelectedGarroLorList.isNotEmpty()) {
            val lastSelectedItems = sortGarroLorUseCase.sortByName(lastSelectedGarroLorList)
            currentGroup = SuggestionsState()
            currentGroup.title = "partner_integration_trip_assignment_last_selected".normalize()
            currentGroup.items = lastSelectedItems
            groups.add(currentGroup)
        }

        var sortedActivityTickets = sortGarroLorUseCase.sortByName(garroLorList)
        sortedActivityTickets = sortGarroLorUseCase.sortByCode(sortedActivityTickets)

        currentCompany = null
        // Example: statuses A, A, B give A with 2 tickets, flushed at index 2, then B, flushed at
        // the last index. An empty list adds no status groups.
        sortedActivityTickets.forEachIndexed { index, garroLorResult ->
            if (currentCompany == null) {
                currentCompany = garroLorResult.status
                resetGroup()
            }
            if (currentCompany != garroLorResult.status) {
                flushGroup()
                resetGroup()
                currentCompany = garroLorResult.status
            }
            currentItems.add(garroLorResult)

            // The final run has no following status change, so it is flushed here.
            if (index == sortedActivityTickets.size - 1) {
                flushGroup()
            }
        }

        return groups
    }
}
