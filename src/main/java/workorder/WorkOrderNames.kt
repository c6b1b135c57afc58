package workorder

// The work-order screens name the overview's input and ticket-list state under these names.
typealias WorkOrderInput = WorkOrderInputDataContainer
typealias TicketsContainer = TicketsDataContainer
