/*
 * Runs one settings request per partner company in parallel and reports every outcome together in
 * a single callback. loadLoginResults cancels any earlier batch, then subscribes to fetchSettings
 * for each company on the io scheduler, with results delivered on the main thread. Each success or
 * failure appends a PartnerVerifyLoginResult to the shared results list and removes its Disposable
 * from subscriptions. completeIfDone invokes the callback once subscriptions is empty, so the two
 * lists are the state that ties a batch together, and a new load or disposeAll resets them.
 */
package app.partner

import app.data.DataRepository
import app.fleet2.LeasingCompany
import app.machines3.PartnerVerifyLoginResult
import app.model.reporting.LoginResponse
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PartnerLoginLoader(private val service: DataRepository) {
    /**
     * Filled in completion order, not in the order of the requested companies. The callback
     * receives this same list object, which the next loadLoginResults clears.
     */
    private val results = ArrayList<PartnerVerifyLoginResult>()
    /**
     * Doubles as the pending-request count: the batch is done when this list is empty.
     */
    private val subscriptions = ArrayList<Disposable>()

    private fun addErrorResult(
        partnerCompanyType: LeasingCompany,
        throwable: Throwable,
        subscription: Disposable?,
        callback: ((List<PartnerVerifyLoginResult>) -> Unit)?
    ) {
        // A failure still adds an entry, so the reported list has one entry per requested company,
        // each holding either a response or an error.
        results.add(
            PartnerVerifyLoginResult(
                partnerCompanyType = partnerCompanyType,
                partnerLoginResult = null,
                error = throwable
            )
        )
        completeIfDone(subscription, callback)
    }

    // Reports the collected results once no request is pending any more.
    private fun completeIfDone(
        completedSubscription: Disposable?,
        callback: ((List<PartnerVerifyLoginResult>) -> Unit)?
    ) {
        // Null when called from loadLoginResults itself, where nothing has finished yet and only
        // the emptiness check matters.
        completedSubscription?.let {
            subscriptions.remove(it)
        }
        if (subscriptions.size > 0) return
        // A null callback still lets the bookkeeping above run, but nothing is reported.
        callback?.invoke(results)
    }

    private fun addLoginResult(
        partnerCompanyType: LeasingCompany,
        response: LoginResponse?,
        subscription: Disposable?,
        callback: ((List<PartnerVerifyLoginResult>) -> Unit)?
    ) {
        results.add(
            PartnerVerifyLoginResult(
                partnerCompanyType = partnerCompanyType,
                partnerLoginResult = response,
                error = null
            )
        )
        completeIfDone(subscription, callback)
    }

    fun disposeAll() {
        // Disposed requests never call back, so a batch cancelled here never reaches its callback.
        for (subscription in subscriptions) {
            subscription.dispose()
        }
        subscriptions.clear()
    }

    fun loadLoginResults(
        partnerCompanyTypes: List<LeasingCompany>,
        callback: ((List<PartnerVerifyLoginResult>) -> Unit)?
    ) {
        // Cancelling first keeps a late answer from a previous batch out of the freshly cleared
        // results list.
        disposeAll()
        results.clear()
        for (partnerCompanyType in partnerCompanyTypes) {
            // Declared before subscribe so the lambdas can capture it. observeOn posts their work
            // to the main thread, so when this is called on the main thread they run after the
            // assignment and see the real Disposable.
            var subscription: Disposable? = null
            subscription = service.fetchSettings(partnerCompanyType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result -> addLoginResult(partnerCompanyType, result, subscription, callback) },
                    { error -> addErrorResult(partnerCompanyType, error, subscription, callback) }
                )
            subscriptions += subscription
        }
        // With an empty company list no request is pending, so this reports an empty list right
        // away. Otherwise the check returns, and the last request to finish reports instead.
        completeIfDone(
            completedSubscription = null,
            callback = callback
        )
    }
}
