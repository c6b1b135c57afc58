/*
 * Resolves the detail of one ticket, either directly from a ticket that already has an id or by
 * fetching it by its external id. loadTicket cancels the previous fetch and wraps the caller's
 * callbacks in TicketSuccessCallback and TicketErrorCallback. It then routes the result, fetched
 * on the io scheduler and delivered on the main thread, through acceptTicket or acceptTicketError.
 * The error path can turn certain API errors into a successful null ticket, so onSuccess may
 * receive null.
 */
package app.partner

import api.error.ApiErrorCode
import app.data.DataRepository
import app.fleet2.LeasingCompany
import app.model.reporting.Ticket
import com.tortevio.unified.api.errorshandling.ApiException
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TicketDetailLoader(private val service: DataRepository) {
    /**
     * Only the latest fetch is held; each loadTicket disposes the previous one before replacing
     * it.
     */
    private var subscription: Disposable? = null

    /**
     * The reference is kept after disposal, and disposing an already disposed subscription has no
     * effect.
     */
    fun dispose() {
        subscription?.dispose()
    }

    fun loadTicket(
        partnerCompanyType: LeasingCompany,
        partnerTicket: Ticket,
        onSuccess: ((Ticket?) -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ) {
        // Disposing before the id check means that even a ticket answered locally cancels any
        // fetch still running.
        dispose()
        if (partnerTicket.ticketId != null) {
            // Called synchronously, before loadTicket returns, with the same ticket object that
            // was passed in.
            onSuccess?.invoke(partnerTicket)
            return
        }
        val successCallback = TicketSuccessCallback(onSuccess)
        val errorCallback = TicketErrorCallback(onSuccess, onError)
        // Only reached when ticketId is null; the fetch is keyed by externalId.
        subscription = service.fetchDetail(partnerCompanyType, partnerTicket.externalId ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> acceptTicket(successCallback, result) },
                { error -> acceptTicketError(errorCallback, error) }
            )
    }

    private fun acceptTicket(
        callback: TicketSuccessCallback,
        partnerTicket: Ticket?
    ) {
        callback.notifyTicket(partnerTicket)
    }

    /**
     * With a null onSuccess, the fetched ticket is dropped without notice.
     */
    class TicketSuccessCallback(private val onSuccess: ((Ticket?) -> Unit)?) {
        fun notifyTicket(partnerTicket: Ticket?) {
            onSuccess?.invoke(partnerTicket)
        }
    }

    private fun acceptTicketError(
        callback: TicketErrorCallback,
        error: Throwable
    ) {
        callback.invoke(error)
    }

    class TicketErrorCallback(
        private val onSuccess: ((Ticket?) -> Unit)?,
        private val onError: ((Throwable) -> Unit)?
    ) {
        // An empty or missing response is reported as a null ticket instead of an error.
        operator fun invoke(error: Throwable) {
            // Only ApiException carries an errorCode, so any other throwable goes straight to
            // onError.
            if(error is ApiException){
                if(error.errorCode == ApiErrorCode.NULL_RESPONSE ||
                    error.errorCode == ApiErrorCode.NOT_FOUND
                    ){
                    onSuccess?.invoke(null)
                    return
                }
            }
            // Also reached for every other ApiException code; a null onError drops the error.
            onError?.invoke(error)
        }

    }
}
