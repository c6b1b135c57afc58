/*
 * Fetches each given ticket on the io scheduler and handles the results on the main thread,
 * tracking subscriptions in pendingRequests. Each finished request removes itself from that list.
 * When none remain, the callback gets the last error if there is one, else the last ticket
 * assigned only to other users, else the original list. Starting a new load disposes the previous
 * requests and resets the shared result state.
 */
package app.tickets

import app.access.UserAccess
import app.ticket.Ticket
import app.ticket.api.TicketApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class TicketListLoader(
    userSettingsService: UserAccess,
    private val ticketsService: TicketApi
) {
    private val pendingRequests = ArrayList<Disposable>()
    private var error: Throwable? = null
    private var response: Ticket? = null
    /**
     * Read once at construction from companyId, and used as the id to match against assigned
     * users.
     */
    private val currentUserId = userSettingsService.companyId

    fun disposeAll() {
        for (request in pendingRequests) {
            request.dispose()
        }
        pendingRequests.clear()
    }

    fun loadTickets(
        tickets: List<Ticket>,
        callback: ((List<Ticket>?, Ticket?, Throwable?) -> Unit)?
    ) {
        // Reset before disposing so results from an earlier load do not reach this load's
        // callback.
        response = null
        error = null
        disposeAll()
        for (ticket in tickets) {
            // Declared before subscribe so the lambdas can refer to it once it is assigned.
            var disposable: Disposable? = null
            disposable = ticketsService.getTicket(ticket.ticketId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result -> handleResult(result, tickets, disposable, callback) },
                    { throwable -> handleFailure(throwable, tickets, disposable, callback) }
                )
            pendingRequests.add(disposable)
        }
    }

    private fun finishRequest(
        tickets: List<Ticket>,
        disposable: Disposable?,
        callback: ((List<Ticket>?, Ticket?, Throwable?) -> Unit)?
    ) {
        if (disposable != null) {
            pendingRequests.remove(disposable)
        }
        // Fires only after all requests have ended; an empty tickets list starts no request, so
        // the callback is never called.
        if (pendingRequests.size <= 0) {
            val failure = error
            if (failure != null) {
                callback?.invoke(null, null, failure)
                return
            }
            val loaded = response
            if (loaded != null) {
                callback?.invoke(null, loaded, null)
            } else {
                callback?.invoke(tickets, null, null)
            }
        }
    }

    private fun handleFailure(
        failure: Throwable,
        tickets: List<Ticket>,
        disposable: Disposable?,
        callback: ((List<Ticket>?, Ticket?, Throwable?) -> Unit)?
    ) {
        error = failure
        finishRequest(tickets, disposable, callback)
    }

    private fun handleResult(
        ticket: Ticket,
        tickets: List<Ticket>,
        disposable: Disposable?,
        callback: ((List<Ticket>?, Ticket?, Throwable?) -> Unit)?
    ) {
        var found = false
        // An entry of -1 counts as matching, just as currentUserId does.
        for (number in ticket.assignedToUsrList) {
            val intValue = number.toInt()
            if (intValue == currentUserId || intValue == -1) {
                found = true
            }
        }
        // Remember a ticket that is assigned only to other users
        if (ticket.assignedToUsrList.isNotEmpty() && !found) {
            response = ticket
        }
        finishRequest(tickets, disposable, callback)
    }
}
