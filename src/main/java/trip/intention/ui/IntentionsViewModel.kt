/*
 * Keeps the state for picking a trip intention and exposes it to the screen as LiveData. Entries
 * are loaded from the repository on a background thread, and a copy is kept for later filtering.
 * Loading, empty, label and error states are published alongside the list. Every method shares the
 * selected text: selecting or searching rewrites it, then updateSelection flags the matching items
 * and fires a scroll-to-top event. Searching filters only the list stored by the last successful
 * load, so refreshIntentions has to complete first.
 */
package trip.intention.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.journal.entity.TripIntention
import app.trips.ReportApi
import app.trips4.TripIntentionFilter
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IntentionsViewModel : ViewModel(), KoinComponent {

    val toolsRepository: ReportApi by inject()
    val intentionsUseCase: TripIntentionFilter by inject()

    /**
     * Only one load subscription is held at a time. A new load disposes the previous one, and
     * onCleared disposes the last.
     */
    private var disposable: Disposable? = null

    val errorEvent = SingleLiveEvent<Throwable>()
    val loadingState = MutableLiveData<Boolean>()
    val emptyState = MutableLiveData<Boolean>()
    val intentionLabel = MutableLiveData<String>()
    val selectionVisible = MutableLiveData<Boolean>()
    val intentionsList = MutableLiveData<List<TripIntention>?>()
    val scrollToTopEvent = SingleLiveEvent<Void?>()
    val clearEvent = SingleLiveEvent<Void?>()
    val searchTextEvent = SingleLiveEvent<String?>()

    /**
     * An empty string means nothing is selected, and updateEmptyState treats it as the empty
     * state.
     */
    private var selectedIntention: String = ""
    private var intentions: List<TripIntention> = ArrayList()

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }

    fun publishSearchText() {
        searchTextEvent.value = selectedIntention
    }

    fun refreshIntentions() {
        selectionVisible.value = false
        updateEmptyState()
        loadTripIntentions()
    }

    fun selectIntention(intention: TripIntention) {
        // A null name becomes an empty string, so updateEmptyState below shows the empty state.
        selectedIntention = intention.intention ?: ""
        updateSelection()
        updateEmptyState()
        selectionVisible.value = true
    }

    fun searchIntentions(intention: String) {
        selectedIntention = intention
        updateSelection()
        filterIntentions()
        selectionVisible.value = true
    }

    fun setSelectedIntention(intention: String?) {
        selectedIntention = intention ?: ""
    }

    private fun loadTripIntentions() {
        disposable?.dispose();
        // observeOn moves results and doFinally onto the main thread, where LiveData values may be
        // set. Loading turns true on subscribe and false on success, error or disposal.
        disposable = toolsRepository.getEntries()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { loadingState.value = true }
                .doFinally { loadingState.value = false }
                .subscribe({ tripIntentionsList -> postIntentions(tripIntentionsList) }) { error -> postError(error) }
    }

    private fun filterIntentions() {
        // The filter runs on the stored snapshot rather than the last published list, so each
        // search starts again from every loaded item.
        val filteredIntentions = intentionsUseCase.filterByText(intentions, selectedIntention)
        intentionsList.value = filteredIntentions
    }

    private fun postError(error: Throwable) {
        errorEvent.value = error
    }

    private fun postIntentions(intentions: List<TripIntention>) {
        // Selection flags are set before publishing, so observers receive items whose isEnabled is
        // already correct.
        this.intentions = intentions.toList()
        updateSelection()
        intentionsList.value = intentions
    }

    private fun updateEmptyState() {
        // A non-empty selection becomes the label and fires clearEvent; an empty selection only
        // sets emptyState to true.
        if (selectedIntention.isNotEmpty()) {
            emptyState.value = false
            intentionLabel.value = selectedIntention
            clearEvent.call()
        } else {
            emptyState.value = true
        }
    }

    // Marks only the intention matching the current selection as enabled.
    private fun updateSelection() {
        // Example: with selection "x", an item named "x" gets true, and every other item gets
        // false, including one with a null name.
        for (intention in intentions) {
            intention.isEnabled = intention.intention == selectedIntention
        }
        scrollToTopEvent.call()
    }
}
