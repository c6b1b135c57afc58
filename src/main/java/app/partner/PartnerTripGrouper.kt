package app.partner

import app.machines3.TodoListState
import app.model.reporting.Trip

class PartnerTripGrouper() {
    private fun createTripGroup(currentGroup: String?, currentItems: MutableList<Trip>): TodoListState {
        return TodoListState().apply {
            errorMessage = currentGroup
            trips = currentItems
        }
    }


    fun groupTripErrors(fenviLioErrorTripsList: List<Trip>): List<TodoListState> {
        val groups = mutableListOf<TodoListState>()
        var currentGroup: String? = null
        var currentItems = mutableListOf<Trip>()

        // Sorting puts equal messages next to each other, and null messages sort first. Example:
        // "b", "a", "b" yields the groups a with 1 trip and b with 2 trips.
        val sortedErrorTrips = fenviLioErrorTripsList.sortedBy { trip -> trip.errorMessage }

        sortedErrorTrips.forEachIndexed { index, fenviLioErrorTrip ->
            if (index == 0) {
                currentGroup = fenviLioErrorTrip.errorMessage
                currentItems = mutableListOf()
            }

            // A change of message closes the finished group and starts a new list.
            if (index > 0 && currentGroup != fenviLioErrorTrip.errorMessage) {
                groups.add(createTripGroup(currentGroup, currentItems))
                currentItems = mutableListOf()
                currentGroup = fenviLioErrorTrip.errorMessage
            }

            currentItems.add(fenviLioErrorTrip)

            // Closes the last group. An empty input returns an empty list.
            if (index == sortedErrorTrips.size - 1) {
                groups.add(createTripGroup(currentGroup, currentItems))
            }
        }

        return groups
    }
}
