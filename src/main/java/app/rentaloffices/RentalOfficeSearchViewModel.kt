/*
 * Backs an office picker. start sets the screen texts and loads all rental offices once, and each
 * change to the search text filters that list again through OfficeFilter. Clicking an option
 * publishes the office that matches it. loadData, onRefresh and onConfirm do nothing here.
 */
package app.rentaloffices

import androidx.lifecycle.MutableLiveData
import app.fleet.report.OfficeInfo
import app.i18n.normalize
import app.mapping.toItem
import app.machines3.SelectableItem
import app.rental2.RentalRepository
import app.search.OfficeFilter
import app.selectoption.SelectOptionViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject

class RentalOfficeSearchViewModel : SelectOptionViewModel() {

    val rentalService: RentalRepository by inject()
    val officeRepository: OfficeFilter by inject()
    val selectedOffice = MutableLiveData<OfficeInfo>()

    private var subscription: Disposable? = null
    /**
     * The full unfiltered result of the last fetch; each filter runs against it.
     */
    private val rentalOffices = mutableListOf<OfficeInfo>()

    private fun buildOptionItems(): List<SelectableItem> =
        officeRepository.filterRentalOffices(rentalOffices, selectedId)
            .map { it.toItem(false) }

    private fun fetchOffices() {
        subscription?.dispose()
        // Any earlier fetch is disposed first; dialogVisible is true only while a fetch runs.
        subscription = rentalService.items
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { dialogVisible.value = true }
            .doFinally { dialogVisible.value = false }
            .subscribe(
                { rentalOfficesList -> applyOffices(rentalOfficesList) },
                { error -> postError(error) }
            )
    }

    override fun loadData() {
    }

    override fun onRefresh() {
    }

    override fun onConfirm() {
    }

    private fun postError(e: Throwable){
        errorEvents.value = e
    }

    private fun applyOffices(list: List<OfficeInfo>) {
        // Replaces the list rather than adding to it, so a repeat fetch leaves no duplicates.
        rentalOffices.clear()
        rentalOffices.addAll(list)
        optionItems.value = buildOptionItems()
    }

    override fun onSearchChanged(searchKeyword: String) {
        // The search text is kept in selectedId, which buildOptionItems passes to the filter.
        selectedId = searchKeyword
        optionItems.value = buildOptionItems()
    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // Finds the office whose officeId equals the option's position.
        selectedOffice.value = rentalOffices.first { it.officeId == optionItem.position }
    }

    override fun onCleared() {
        super.onCleared()
        subscription?.dispose()
    }

    fun start() {
        emptyVisible.value = true
        footerVisible.value = false
        toastMessage.value = "rental_office".normalize()
        heading.value = "office_search_placeholder".normalize()
        messageText.value = null
        fetchOffices()
    }
}
