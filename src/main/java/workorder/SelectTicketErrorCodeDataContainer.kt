/*
 * Pairs a StringHolder error code with its ErrorCodeType; either may be null.
 */
package workorder

import app.ticket.StringHolder

data class SelectTicketErrorCodeDataContainer(
    val ticketErrorCode: StringHolder?,
    val errorCodeType: ErrorCodeType?
)
