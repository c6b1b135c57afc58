package ticket

/**
 * The field definition that a ticket field's name carries as JSON; the details screen reads its caption.
 */
data class TicketFieldMetaData(
    val caption: String
)
