/*
 * Lets TicketFieldsPresenter ask for multiselect options and report field edits, each call passing
 * the presenter itself.
 */
package app.ticket.form

import app.ticket.TextHolder
import workorder.MultiSelectStringType

interface TicketFieldsCallback {
    fun onMultiselectOptions(presenter: TicketFieldsPresenter, type: MultiSelectStringType, ticketOptions: List<TextHolder>)
    fun onFieldsChanged(presenter: TicketFieldsPresenter)
    fun onFieldValueChanged(presenter: TicketFieldsPresenter)
}
