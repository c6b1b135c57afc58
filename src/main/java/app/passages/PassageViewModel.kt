/*
 * Keeps the passage list of one trip and the screen state around it, all exposed as LiveData for a
 * view to observe. Fetches and toggle requests run through the injected repository on an IO
 * thread, and their results are handled on the main thread. Each fetch replaces the list and then
 * recomputes infoMessage, which depends on both the unlocked flag and the list. A toggle marks the
 * passage as passed while its request runs, and removes the passage from the list when the answer
 * is true. onUserInfoLoaded supplies the trip and lock state that later loads and requests read,
 * and a default Trip is used until it runs.
 */
package app.passages

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.error.ApiErrorCode
import app.prilevia.PrileViaApi
import app.fleet2.TaxPassage
import app.i18n.normalize
import app.journal.entity.Trip
import app.passage.PassageDetailsInputDataContainer
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PassageViewModel : ViewModel(), KoinComponent {

    /**
     * Only the latest list request is kept here, so starting a new load cancels one still running.
     */
    private var listDisposable: Disposable? = null
    private var actionDisposable: Disposable? = null
    /**
     * Holds every toggle request so that onCleared can cancel all of them together.
     */
    private val actionDisposables = CompositeDisposable()

    val repository by inject<PrileViaApi>()

    val passages = MutableLiveData<List<TaxPassage>>()
    val loading = MutableLiveData<Boolean>()

    private val refreshEvent = SingleLiveEvent<Void>()
    val updateEvent = SingleLiveEvent<Void>()
    val errorEvent = SingleLiveEvent<Throwable>()

    val editEvent = SingleLiveEvent<PassageDetailsInputDataContainer>()
    val addEvent = SingleLiveEvent<PassageDetailsInputDataContainer>()

    val userInfo = MutableLiveData<Trip>()
    val unlocked = MutableLiveData<Boolean>()
    val infoMessage = MutableLiveData<String>()

    private fun loadPassages() {
        // Disposing first keeps an older, slower response from overwriting a newer list.
        listDisposable?.dispose()
        listDisposable = repository.getTaxPassages(currentUserInfo().tripId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                loading.value = true
            }
            .doFinally {
                // doFinally resets the flag on success, on error and on disposal alike.
                loading.value = false
            }
            .subscribe(
                {
                    postPassages(it)
                },
                {
                    postError(it)
                }
            )
    }

    private fun updatePassageState(input: TaxPassage) {
        // Every toggle is tracked, so a pending one still completes when another starts.
        actionDisposable = repository.hasTax(input.prileViaPassageId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onUpdateSuccess(input) }
            .subscribe({ onDeleteResult(it, input) }, { onDeleteError(it, input) })
        actionDisposable?.let { actionDisposables.add(it) }
    }

    /**
     * Clears the mark that onUpdateSuccess set so the row redraws, and leaves the passage in the
     * list.
     */
    private fun onDeleteError(error: Throwable, input: TaxPassage) {
        input.passed = false
        updateEvent.call()
        errorEvent.value = error
    }

    /**
     * A false result is reported as an unknown error and the list stays as it was.
     */
    private fun onDeleteResult(result: Boolean, input: TaxPassage) {
        input.passed = false
        updateEvent.call()
        if (result) {
            val info = passages.value
            if (info != null) {
                // A fresh copy is posted so observers get a new list instance. For example, [A, B,
                // C] with B confirmed becomes [A, C].
                val listPassages = ArrayList<TaxPassage>()
                listPassages.addAll(info)
                listPassages.remove(input)
                passages.value = listPassages
                updateInfoMessage()
            }
        } else {
            errorEvent.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    /**
     * Runs at subscription, before any result arrives, so the passage shows as pending at once.
     */
    private fun onUpdateSuccess(input: TaxPassage) {
        input.passed = true
        updateEvent.call()
    }

    private fun postPassages(input: List<TaxPassage>) {
        passages.value = input
        updateInfoMessage()
    }

    private fun postError(input: Throwable) {
        errorEvent.value = input
    }

    /**
     * A locked state wins over the list contents. When unlocked and no list is loaded yet, the
     * message is left unchanged. For example, unlocked with an empty list gives the empty-list
     * text.
     */
    private fun updateInfoMessage() {
        if (unlocked.value ?: false) {
            val data = passages.value
            if (data != null) {
                if (data.isNotEmpty()) {
                    infoMessage.value = "passage_list_info".normalize()
                } else {
                    infoMessage.value = "passage_list_info_empty".normalize()
                }
            }
        } else {
            infoMessage.value = "passage_list_info_locked".normalize()
        }
    }

    fun requestAddPassage() {
        addEvent.value = PassageDetailsInputDataContainer(currentUserInfo(), TaxPassage(), true)
    }

    private fun currentUserInfo(): Trip {
        return userInfo.value ?: Trip()
    }

    fun reload() {
        // The old message is blanked while loading, and postPassages sets it again on success.
        infoMessage.value = ""
        loadPassages()
    }

    fun togglePassage(input: TaxPassage) {
        updatePassageState(input)
    }

    fun requestEditPassage(input: TaxPassage) {
        // Edit requests are ignored while locked. Adding passes true as the last argument and
        // editing passes false.
        if (unlocked.value ?: false) {
            editEvent.value = PassageDetailsInputDataContainer(currentUserInfo(), input, false)
        }
    }

    override fun onCleared() {
        super.onCleared()
        listDisposable?.dispose()
        actionDisposable?.dispose()
        // Once disposed, the composite also disposes any request added to it later.
        actionDisposables.dispose()
    }

    fun refresh() {
        loadPassages()
    }

    fun onUserInfoLoaded(info: PassagesListInputContainer?) {
        // A null container falls back to a default Trip and the locked state.
        userInfo.value = info?.trip ?: Trip()
        unlocked.value = info?.isEditable ?: false
        refreshEvent.call()
    }

}
