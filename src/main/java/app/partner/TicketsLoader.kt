/*
 * Loads two ticket lists for one partner company in parallel and reports both, with the first
 * error if any, through one callback. loadTickets resets the fields and starts fetchAll and
 * fetchByDateRange on the io scheduler, delivering on the main thread. Each success stores its
 * list and each failure records the error, and both paths then call completeIfDone. completeIfDone
 * removes that request's Disposable and invokes onResult once no request remains in subscriptions.
 */
package app.partner

import app.data.DataRepository
import app.fleet2.LeasingCompany
import app.i18n.endOfDay
import app.i18n.previousMonth
import app.i18n.toUtc
import app.model.reporting.Ticket
import io.reactivex.disposables.Disposable
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TicketsLoader(private val service: DataRepository) {
    /**
     * Reset at each load; left empty when fetchAll fails.
     */
    private var tickets: List<Ticket> = listOf()
    /**
     * Filled by fetchByDateRange; left empty when that request fails.
     */
    private var otherTickets: List<Ticket> = listOf()
    /**
     * Holds the first failure of the current load; null means both requests succeeded.
     */
    private var error: Throwable? = null
    private val subscriptions: MutableList<Disposable> = arrayListOf()

    private fun setTickets(
        d: List<Ticket>,
        subscription: Disposable?,
        onResult: ((List<Ticket>, List<Ticket>, Throwable?) -> Unit)?
    ) {
        this.tickets = d
        completeIfDone(subscription, onResult)
    }

    private fun setOtherTickets(
        d: List<Ticket>,
        subscription: Disposable?,
        onResult: ((List<Ticket>, List<Ticket>, Throwable?) -> Unit)?
    ) {
        this.otherTickets = d
        completeIfDone(subscription, onResult)
    }

    private fun recordTicketsError(
        throwable: Throwable,
        subscription: Disposable?,
        onResult: ((List<Ticket>, List<Ticket>, Throwable?) -> Unit)?
    ) {
        // The first failure wins, and a later one from the other request is not reported.
        if (error == null) {
            error = throwable
        }
        completeIfDone(subscription, onResult)
    }

    private fun recordOtherTicketsError(
        throwable: Throwable,
        subscription: Disposable?,
        onResult: ((List<Ticket>, List<Ticket>, Throwable?) -> Unit)?
    ) {
        if (error == null) {
            error = throwable
        }
        completeIfDone(subscription, onResult)
    }

    // Reports both lists and the first error once no request is pending any more.
    private fun completeIfDone(
        subscription: Disposable?,
        onTickets: ((List<Ticket>, List<Ticket>, Throwable?) -> Unit)?
    ) {
        subscription?.let { subscriptions.remove(it) }
        // A null onTickets still removes the Disposable above, so the count stays right, but
        // nothing is reported.
        if (subscriptions.size > 0 || onTickets == null) {
            return
        } else {
            // For example, if fetchAll succeeds with 5 tickets and the range request fails, this
            // reports those 5, an empty second list and the failure.
            onTickets(tickets, otherTickets, this.error)
        }
    }

    /**
     * Disposed requests never call back, so the pending onResult of a cancelled load is never
     * invoked.
     */
    fun disposeAll() {
        for (subscription in subscriptions) {
            subscription.dispose()
        }
        subscriptions.clear()
    }

    fun loadTickets(
        partnerCompanyType: LeasingCompany,
        onResult: ((List<Ticket>, List<Ticket>, Throwable?) -> Unit)?
    ) {
        // Cancelling first stops answers from an earlier load from overwriting the fields reset
        // below.
        disposeAll()
        this.tickets = listOf()
        this.otherTickets = listOf()
        this.error = null
        // Declared before subscribe so the lambdas can capture it. When this is called on the main
        // thread they run after the assignment, because results are posted through the main thread
        // scheduler.
        var ticketsSubscription: Disposable? = null
        ticketsSubscription = service.fetchAll(partnerCompanyType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> setTickets(result, ticketsSubscription, onResult) },
                { error -> recordOtherTicketsError(error, ticketsSubscription, onResult) }
            )
        subscriptions.add(ticketsSubscription)

        // The range bounds come from today.previousMonth() and today.endOfDay(), both derived from
        // the current time after toUtc.
        val today = Date().toUtc()
        var otherTicketsSubscription: Disposable?  = null
        otherTicketsSubscription = service.fetchByDateRange(
            partnerCompanyType,
            today.previousMonth(),
            today.endOfDay(),
            limit = 0,
            offset = 3)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { results -> setOtherTickets(results, otherTicketsSubscription, onResult)},
                { error -> recordTicketsError(error, otherTicketsSubscription, onResult)}
            )
        subscriptions.add(otherTicketsSubscription)

    }
}
