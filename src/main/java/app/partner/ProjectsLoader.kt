/*
 * Loads two project lists for one partner company in parallel and hands both, with at most one
 * error, to a single callback. loadProjects resets the previous state and starts getLanguages and
 * fetchLanguagesByRange on the io scheduler, delivering on the main thread. Each outcome stores
 * its list or records the error, then calls completeIfDone. That method drops the request's
 * Disposable from subscriptions and fires onResult once the list is empty. A failed request leaves
 * its list empty, so the callback can receive data and an error together.
 */
package app.partner

import app.data.DataRepository
import app.fleet2.LeasingCompany
import app.i18n.endOfDay
import app.i18n.previousMonth
import app.i18n.toUtc
import app.model.reporting.ProjectActivityTicket
import io.reactivex.disposables.Disposable
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ProjectsLoader(private val service: DataRepository) {
    /**
     * Reset to empty at the start of each load, and stays empty if its request fails.
     */
    private var projects: List<ProjectActivityTicket> = listOf()
    private var otherProjects: List<ProjectActivityTicket> = listOf()
    /**
     * Holds the first failure of the current load; null means both requests succeeded.
     */
    private var error: Throwable? = null
    /**
     * Pending requests; an empty list means the current load has finished.
     */
    private val subscriptions: MutableList<Disposable> = arrayListOf()

    private fun setProjects(
        d: List<ProjectActivityTicket>,
        subscription: Disposable?,
        onResult: ((List<ProjectActivityTicket>, List<ProjectActivityTicket>, Throwable?) -> Unit)?
    ) {
        this.projects = d
        completeIfDone(subscription, onResult)
    }

    private fun setOtherProjects(
        d: List<ProjectActivityTicket>,
        subscription: Disposable?,
        onResult: ((List<ProjectActivityTicket>, List<ProjectActivityTicket>, Throwable?) -> Unit)?
    ) {
        this.otherProjects = d
        completeIfDone(subscription, onResult)
    }

    private fun recordProjectsError(
        throwable: Throwable,
        subscription: Disposable?,
        onResult: ((List<ProjectActivityTicket>, List<ProjectActivityTicket>, Throwable?) -> Unit)?
    ) {
        // Whichever request fails first wins, and the other failure is not reported.
        if (error == null) {
            error = throwable
        }
        completeIfDone(subscription, onResult)
    }

    private fun recordOtherProjectsError(
        throwable: Throwable,
        subscription: Disposable?,
        onResult: ((List<ProjectActivityTicket>, List<ProjectActivityTicket>, Throwable?) -> Unit)?
    ) {
        if (error == null) {
            error = throwable
        }
        completeIfDone(subscription, onResult)
    }

    // Reports both lists and the first error once no request is pending any more.
    private fun completeIfDone(
        subscription: Disposable?,
        onProjects: ((List<ProjectActivityTicket>, List<ProjectActivityTicket>, Throwable?) -> Unit)?
    ) {
        subscription?.let { subscriptions.remove(it) }
        // A null onResult still lets the Disposable be removed above, so the pending count stays
        // right, but nothing is reported.
        if (subscriptions.size > 0 || onProjects == null) {
            return
        } else {
            // Passes the stored lists themselves. For example, if only the range request failed,
            // this reports the full projects list, an empty otherProjects list and that error.
            onProjects(projects, otherProjects, this.error)
        }
    }

    /**
     * Disposed requests never call back, so cancelling here means the pending onResult of that
     * load is never invoked.
     */
    fun disposeAll() {
        for (subscription in subscriptions) {
            subscription.dispose()
        }
        subscriptions.clear()
    }

    fun loadProjects(
        partnerCompanyType: LeasingCompany,
        onResult: ((List<ProjectActivityTicket>, List<ProjectActivityTicket>, Throwable?) -> Unit)?
    ) {
        // Cancelling first keeps answers from an earlier load from writing into the fields reset
        // below.
        disposeAll()
        this.projects = listOf()
        this.otherProjects = listOf()
        this.error = null
        // Declared before subscribe so the lambdas can capture it. Results arrive through the main
        // thread scheduler, so when this is called on the main thread the lambdas run after the
        // assignment.
        var projectsSubscription: Disposable? = null
        projectsSubscription = service.getLanguages(partnerCompanyType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> setProjects(result, projectsSubscription, onResult) },
                { error -> recordOtherProjectsError(error, projectsSubscription, onResult) }
            )
        subscriptions.add(projectsSubscription)

        // The range runs from today.previousMonth() to today.endOfDay(), both derived from the
        // current time converted by toUtc.
        val today = Date().toUtc()
        var otherProjectsSubscription: Disposable?  = null
        otherProjectsSubscription = service.fetchLanguagesByRange(
            partnerCompanyType,
            today.previousMonth(),
            today.endOfDay(),
            limit = 0,
            offset = 3)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { results -> setOtherProjects(results, otherProjectsSubscription, onResult)},
                { error -> recordProjectsError(error, otherProjectsSubscription, onResult)}
            )
        subscriptions.add(otherProjectsSubscription)

    }
}
