/*
 * Backs the terms screen: it loads two strings from TripApi, sends approve and undo updates
 * through updateFlags, and exposes the outcome as LiveData flags and one-shot events. Each request
 * runs on the io scheduler, delivers on the main thread, and keeps its own Disposable. That
 * Disposable is disposed before the request restarts and in onCleared, so at most one subscription
 * per request kind is live. The view sets termsType before calling updateButtonsState.
 * requestApprove and requestUndo only fire events, and the network work starts only when approve
 * or undoApprove is called.
 */
package terms

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.trip.TripApi
import com.tortevio.unified.api.errorshandling.ApiException
import io.reactivex.schedulers.Schedulers
import session2.Session
import session2.SessionPresenter
import session2.SessionView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.util.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import api.error.ApiErrorCode

internal class TermsViewModel : ViewModel(), KoinComponent, SessionView {

    /**
     * Each holds the latest subscription of its request kind, replaced on every restart.
     */
    private var termsDisposable : Disposable? = null
    private var readMoreDisposable : Disposable? = null
    private var approveDisposable : Disposable? = null
    private var undoDisposable : Disposable? = null

    /**
     * Set only by onTermsUrlLoaded; while it is null, openReadMore emits nothing.
     */
    private var pendingTermsUrl : String? = null

    /* ********************************************************************************************
     *
     * Dependencies
     *
     */

    internal val repository by inject<TripApi>()

    /**
     * Session serves both as the target that registers this ViewModel as its view and as the
     * logout entry point.
     */
    internal val eventBus by inject<Session>()

    /* ********************************************************************************************
     *
     * Public data
     *
     */

    val progressVisible = MutableLiveData<Boolean>()

    val approveVisible = MutableLiveData<Boolean>()

    val contentVisible = MutableLiveData<Boolean>()

    val undoApproveVisible = MutableLiveData<Boolean>()

    val readMoreVisible = MutableLiveData<Boolean>()

    val buttonsVisible = MutableLiveData<Boolean>()

    val undoButtonVisible = MutableLiveData<Boolean>()

    /**
     * Fed by postTermsUrl with the getTripName result.
     */
    val termsUrlEvent = SingleLiveEvent<String>()

    val errorEvent = SingleLiveEvent<Throwable>()

    val readMoreUrlEvent = SingleLiveEvent<String>()

    /**
     * Void events carry no payload and are fired with call().
     */
    val approveEvent = SingleLiveEvent<Void>()

    val undoEvent = SingleLiveEvent<Void>()

    val approvedEvent = SingleLiveEvent<Void>()

    val termsLoading = MutableLiveData<Boolean>()

    /**
     * Goes true on subscribe and back to false in doFinally, which runs on success, on error and
     * on dispose.
     */
    val approveInProgress = MutableLiveData<Boolean>()

    val undoInProgress = MutableLiveData<Boolean>()

    /* ********************************************************************************************
     *
     * Public method
     *
     */

    fun setProgressVisible(visible : Boolean) {
        progressVisible.setValue(visible)
    }

    fun requestApprove() {
        approveEvent.call()
    }

    fun approve() {
        approveTerms()
    }

    fun requestUndo() {
        undoEvent.call()
    }

    /**
     * Goes through registerForEvents, so it both registers this ViewModel with the session and
     * calls logout(null).
     */
    fun start() {
        registerForEvents()
    }

    fun openReadMore() {
        pendingTermsUrl?.let {
            readMoreUrlEvent.setValue(it)
        }
    }

    /**
     * Hides the content first. For approve it shows the approve texts, read-more and buttons. For
     * undoApprove it shows only the undo texts and undo button. For unspecified or null, only
     * contentVisible changes to false, so a later onTermsUrlLoaded is needed to show content
     * again.
     */
    fun updateButtonsState() {

        contentVisible.setValue(false)

        when (termsType) {

            TermsType.approve -> {
                progressVisible.setValue(false)
                approveVisible.setValue(true)
                undoApproveVisible.setValue(false)
                readMoreVisible.setValue(true)
                buttonsVisible.setValue(true)

                buttonsVisible.setValue(true)
                undoButtonVisible.setValue(false)
            }

            TermsType.undoApprove -> {
                progressVisible.setValue(false)
                approveVisible.setValue(false)
                undoApproveVisible.setValue(true)
                readMoreVisible.setValue(false)
                buttonsVisible.setValue(false)

                undoButtonVisible.setValue(true)
            }

            else -> { }
        }
    }

    /**
     * The two requests run independently; an error from either goes to errorEvent, and one does
     * not cancel the other.
     */
    fun loadAllLinks() {
        loadTerms()
        loadReadMore()
    }

    fun undoApprove() {
        undoApproveRequest()
    }

    /** Declining the terms signs the user out. */
    fun cancel() {
        eventBus.logout(null)
    }

    /* ********************************************************************************************
     *
     * Properties
     *
     */

    internal var termsType : TermsType? = TermsType.unspecified


    /* ********************************************************************************************
     *
     * Private
     *
     */

    private fun registerForEvents() {
        eventBus.setView(this)
        eventBus.logout(null)
    }

    private fun postApproveError(throwable : Throwable) {
        errorEvent.setValue(throwable)
    }

    /**
     * A false status becomes an UNKNOWN_ERROR ApiException, so observers handle every failure
     * through errorEvent alone.
     */
    private fun onApproveResult(status : Boolean) {
        if (status) {
            approvedEvent.call()
        } else {
            errorEvent.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    private fun postReadMoreError(throwable : Throwable) {
        errorEvent.setValue(throwable)
    }

    /**
     * Running updateButtonsState after this load sets contentVisible back to false, so call order
     * decides what is shown.
     */
    private fun onTermsUrlLoaded(url : String) {
        pendingTermsUrl = url
        contentVisible.setValue(true)
    }

    private fun postTermsError(throwable : Throwable) {
        // Loading is cleared here and in postTermsUrl, because this chain has no doFinally.
        termsLoading.setValue(false)
        errorEvent.setValue(throwable)
    }

    private fun postTermsUrl(url : String) {
        termsLoading.setValue(false)
        termsUrlEvent.setValue(url)
    }

    private fun postUndoError(throwable : Throwable) {
        errorEvent.setValue(throwable)
    }

    /**
     * A successful undo withdraws the approval, so registerForEvents ends the session (logout).
     */
    private fun onUndoResult(status : Boolean) {
        if (status) {
            registerForEvents()
        } else {
            errorEvent.setValue(ApiException(null, ApiErrorCode.UNKNOWN_ERROR))
        }
    }

    private fun undoApproveRequest() {
        // Disposing the previous chain runs its doFinally, which sets undoInProgress to false. The
        // new doOnSubscribe then sets it to true, so a repeated call ends with the flag true.
        undoDisposable?.dispose()
        undoDisposable = repository
            .updateFlags(false, false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { undoInProgress.setValue(true) }
            .doFinally { undoInProgress.setValue(false) }
            .subscribe(this::onUndoResult, this::postUndoError)
    }

    private fun approveTerms() {
        approveDisposable?.dispose()
        approveDisposable = repository
            .updateFlags(true, false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { approveInProgress.setValue(true) }
            .doFinally { approveInProgress.setValue(false) }
            .subscribe(this::onApproveResult, this::postApproveError)
    }

    private fun loadReadMore() {
        readMoreDisposable?.dispose()
        readMoreDisposable = repository
            .getTripId()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onTermsUrlLoaded, this::postReadMoreError)
    }

    private fun loadTerms() {
        termsDisposable?.dispose()
        termsDisposable = repository
            .getTripName()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { termsLoading.setValue(true) }
            .subscribe(this::postTermsUrl, this::postTermsError)
    }

    /* ********************************************************************************************
     *
     * Lifecycle
     *
     */

    override fun onCleared() {
        super.onCleared()
        // Disposing here stops late results from reaching LiveData after the ViewModel is cleared.
        termsDisposable?.dispose()
        readMoreDisposable?.dispose()
        approveDisposable?.dispose()
        undoDisposable?.dispose()
    }

    /* ********************************************************************************************
     *
     * Session callbacks
     *
     */

    override fun onSessionStarted(manager : SessionPresenter) {

    }

    override fun onSessionError(manager : SessionPresenter) {

    }

}
