/*
 * Error codes sharing one ErrorCodeType, plus a title; none of the fields is nullable.
 */
package workorder

import app.ticket.StringHolder

data class TicketErrorCodeDataContainer(
    val ticketErrorCodeList: List<StringHolder>,
    val errorCodeType: ErrorCodeType,
    val title: String
)
