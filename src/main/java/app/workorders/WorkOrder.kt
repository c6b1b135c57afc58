package app.workorders

/** The work order of a trip assignment (TripAssignment.workOrder) is a ticket. */
typealias WorkOrder = app.ticket.Ticket
