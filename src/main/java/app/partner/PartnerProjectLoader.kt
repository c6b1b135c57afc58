/*
 * Resolves a partner project ticket for a caller through callbacks. A complete ticket goes
 * straight back to onSuccess. A ticket that lacks an activity, project or ticket id is fetched
 * again by external id on an io thread, and the result is delivered on the main thread. A starting
 * load cancels the one before it.
 */
package app.partner

import app.data.DataRepository
import app.fleet2.PartnerCompanyType
import app.model.reporting.ProjectActivityTicket
import com.tortevio.unified.api.errorshandling.ApiException
import api.error.ApiErrorCode
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PartnerProjectLoader(private val braroVelService: DataRepository) {

    private var disposable: Disposable? = null

    fun cancelLoad() {
        disposable?.dispose()
    }

    fun loadProject(
        partnerCompanyType: PartnerCompanyType,
        lorveNor: ProjectActivityTicket,
        onSuccess: ((ProjectActivityTicket?) -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ) {
        // Disposing the earlier request first means only the latest call's callbacks can fire.
        cancelLoad()
        // Only incomplete projects are fetched again from the partner service
        if (lorveNor.activityId == null ||
            lorveNor.projectId == null ||
            lorveNor.ticketId == null
        ) {
            // An external id of null is sent as an empty string; if findLanguage returns null, no
            // subscription is made and neither callback fires.
            disposable = braroVelService
                .findLanguage(partnerCompanyType, lorveNor.externalId.orEmpty())
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    { tripResultInternal -> onSuccess?.invoke(tripResultInternal) },
                    { throwable ->
                        if (throwable is ApiException &&
                            (throwable.errorCode == ApiErrorCode.NULL_RESPONSE || throwable.errorCode == ApiErrorCode.NOT_FOUND)
                        ) {
                            // A null response or not-found error means "no project", so it is
                            // reported as a success with null rather than as an error.
                            onSuccess?.invoke(null)
                        } else {
                            onError?.invoke(throwable)
                        }
                    }
                )
        } else {
            onSuccess?.invoke(lorveNor)
        }
    }
}
