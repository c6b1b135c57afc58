/*
 * Parses machines and tickets from JSON with the program's Gson, then checks the rules the lists
 * and maps rest on. Map markers take a machine's coordinates, and MachineFilters drops machines
 * without a position and matches a query on chosen fields, ignoring case. TicketFilter groups
 * tickets by status code and searches chosen text fields. Each test builds its own data, so
 * nothing is shared between tests.
 */
package foundationdata

import app.fleet2.MachineWithPosition
import app.json.GsonFactory
import app.machines4.MachineFilter
import app.machines4.MachineFilters
import app.machines4.MachineSearchField
import app.mapping.toMapMarker
import app.ticket.Ticket
import org.junit.Assert.assertEquals
import org.junit.Test
import ticketfilter.TicketFilter
import ticketfilter.TicketFilterType
import ticketfilter.TicketSearchField

/** The rules the machine and ticket lists and maps rest on: positions, filters and searches. */
class ListRulesTest {
    private val gson = GsonFactory().create()
    /**
     * Both helpers read the server's field names, so test data is written as the server sends it.
     */
    private fun machine(json: String) = gson.fromJson(json, MachineWithPosition::class.java)
    private fun ticket(json: String) = gson.fromJson(json, Ticket::class.java)

    @Test
    fun aMachineMarkerStandsAtItsLatitudeAndLongitudeAndZeroIsNoPosition() {
        val oslo = machine("""{"MachineId":3,"PositionLat":59.91,"PositionLong":10.75}""")
        val marker = oslo.toMapMarker()
        assertEquals(59.91, marker.latitude, 0.0)
        assertEquals(10.75, marker.longitude, 0.0)

        // A latitude of zero counts as no position even though a longitude is set, so
        // coordinateAvailable keeps only machine 3.
        val nowhere = machine("""{"MachineId":4,"PositionLat":0.0,"PositionLong":10.75}""")
        assertEquals(listOf(3), MachineFilters().applyFilter(listOf(oslo, nowhere), MachineFilter.coordinateAvailable).map { it.machineId })
    }

    @Test
    fun machinesAreFoundByDescriptionOrRegistrationIgnoringCase() {
        val van = machine("""{"MachineId":1,"Description":"Blue Van","RegistrationNumber":"AB 123"}""")
        val truck = machine("""{"MachineId":2,"Description":"Truck","RegistrationNumber":"VAN 9"}""")
        val filters = MachineFilters()
        // Only the description is searched, so the truck is left out even though its registration
        // contains VAN.
        assertEquals(listOf(1), filters.filterByQuery(listOf(van, truck), "van", listOf(MachineSearchField.machineDescription)).map { it.machineId })
        // Adding the registration field brings in the truck, and the results keep the input order.
        assertEquals(listOf(1, 2), filters.filterByQuery(listOf(van, truck), "VAN",
            listOf(MachineSearchField.machineDescription, MachineSearchField.registrationNumber)).map { it.machineId })
    }

    @Test
    fun ticketsAreFilteredByStatusAndSearchedBySummaryOrDescription() {
        val open = ticket("""{"TicketId":1,"Status":"10","Summary":"Brake check","Description":"front left"}""")
        val assigned = ticket("""{"TicketId":2,"Status":"50","Summary":"Oil","Description":"Check level"}""")
        val mine = ticket("""{"TicketId":3,"Status":"30","Summary":"Tyres"}""")
        val done = ticket("""{"TicketId":4,"Status":"80","Summary":"Wash"}""")
        val all = listOf(open, assigned, mine, done)
        val filter = TicketFilter()

        // Statuses 10 and 50 fall under newAndAssigned, and 80 falls under completed; status 30 is
        // in neither group.
        assertEquals(listOf(1, 2), filter.filterTickets(all, TicketFilterType.newAndAssigned).map { it.ticketId })
        assertEquals(listOf(4), filter.filterTickets(all, TicketFilterType.completed).map { it.ticketId })
        // With only the summary searched, CHECK matches Brake check; ticket 2 has its check only
        // in the description.
        assertEquals(listOf(1), filter.searchTickets(all, "CHECK", listOf(TicketSearchField.summary)).map { it.ticketId })
        // Once the description is searched too, ticket 2 matches; tickets 3 and 4 have no
        // description and do not match.
        assertEquals(listOf(1, 2), filter.searchTickets(all, "check",
            listOf(TicketSearchField.summary, TicketSearchField.ticketDescription)).map { it.ticketId })
    }
}
