package app.accident

import app.fleet2.Machine
import ww.c_2

/**
 * Travels as Gson JSON in an intent extra.
 */
data class MachineAccidentDetailsInputDataContainer(
    @c_2("Machine") val machine: Machine,
    @c_2("TicketId") val ticketId: Int,
    @c_2("ActionType") val actionType: AccidentDetailsMode,
)
