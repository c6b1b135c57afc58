/*
 * Drives a form for creating or editing a congestion tax passage that belongs to a trip.
 * initFromInput must run before prepareScreen or onRefresh, because it sets the lateinit trip and
 * passage that those methods read. onRefresh takes the time chosen in the form and checks it
 * against the trip's start and end. It then validates a new passage with isTaxableAt, or fetches
 * the cost of an existing one with getTaxAmount. Outcomes leave through single-shot events, and a
 * chosen zone comes back through setPassageZone.
 */
package app.passage

import app.prilevia.PrileViaApi
import app.fleet2.TaxPassage
import app.fleet2.TaxZone
import app.i18n.formatDate
import app.i18n.normalize
import app.journal.entity.Trip
import app.machines3.PassageZoneItem
import app.mapping.tollStationName
import app.util.SingleLiveEvent
import org.koin.core.component.inject
import tabledetails2.TableDetailsHeaderDescriptionDataContainer as TableDetailsHeaderDescriptionContainer
import tabledetails2.TableDetailsViewModel
import passagezones.PassageZonesInputDataContainer
import ui.details.DetailsItem
import ui.details.DetailsItemListener
import app.ui.datefield.SummaryFieldListener as AllowanceSummaryListener
import app.ui.datefield.DateFormatType
import app.ui.datefield.SummaryFieldItem
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PassageDetailsViewModel : TableDetailsViewModel(),
    AllowanceSummaryListener,
    DetailsItemListener {

    /**
     * Koin resolves the calculator lazily on first access.
     */
    val calculator: PrileViaApi by inject()

    /**
     * Reading trip or passage before initFromInput throws UninitializedPropertyAccessException.
     */
    lateinit var trip: Trip

    lateinit var passage: TaxPassage

    /**
     * Each disposable holds at most one pending request, which is disposed before a replacement
     * starts and again in onCleared.
     */
    private var loadDisposable: Disposable? = null
    private var costDisposable: Disposable? = null

    val navigateNextEvent = SingleLiveEvent<Void>()
    val resultEvent = SingleLiveEvent<PassageZonesInputDataContainer>()
    val successEvent = SingleLiveEvent<Void>()
    val failureEvent = SingleLiveEvent<Void>()
    val dateOutOfRangeEvent = SingleLiveEvent<Void>()

    /**
     * Only zoneItem and timeItem report back to this view model; the two trip-time items get a
     * null listener and are display-only.
     */
    private val zoneItem = DetailsItem(this)
    private val timeItem = SummaryFieldItem(this)
    private val startTimeItem = DetailsItem(null)
    private val stopTimeItem = DetailsItem(null)

    /**
     * These defaults hold only until initFromInput overwrites them.
     */
    private var passageZone = TaxZone.unspecified
    private var passageDate = Date()
    private var isNewPassage = true
    private var passageZonesItems: List<PassageZoneItem> = emptyList()

    public override fun loadExpenses() {
        /* Do nothing. Not applicable. */
    }

    fun prepareScreen() {
        fillForm()
        optionItems.setValue(null)

        // The mode decides the option label, the heading and the back-navigation label.
        if (isNewPassage) {
            optionChecked.setValue(normalize("new_passage"))
            heading.setValue(TableDetailsHeaderDescriptionContainer(normalize("add_passage_info"), emptyList()))
            navigateBack.setValue(normalize("create"))
        } else {
            optionChecked.setValue(normalize("edit_passage"))
            heading.setValue(TableDetailsHeaderDescriptionContainer(normalize("edit_passage_info"), emptyList()))
            navigateBack.setValue(normalize("save"))
        }
    }

    fun navigateNext() {
        navigateNextEvent.call()
    }

    fun setPassageZone(passageZone: TaxZone) {
        this.passageZone = passageZone
        // The displayed zone name is updated and re-bound so it matches the new zone.
        zoneItem.value = passageZone.tollStationName
        zoneItem.bind()
    }

    private fun handleSaveResult(success: Boolean) {
        if (success)
            successEvent.call()
        else
            failureEvent.call()
    }

    private fun showCostError(error: Throwable) {
        emptyVisible.setValue(error)
    }

    private fun handleCost(cost: Double) {
        // Any cost that is zero or negative counts as failure, so 0.0 fires failureEvent instead
        // of moving to the next step.
        if (cost > 0)
            navigateNextEvent.call()
        else
            failureEvent.call()
    }

    private fun fetchPassageCost() {
        costDisposable?.dispose()
        // hideLoading is set to true on subscribe and to false when the stream ends, whether it
        // succeeds or fails.
        costDisposable = calculator
            .getTaxAmount(passage.prileViaPassageId, passageDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { hideLoading.setValue(true) }
            .doFinally { hideLoading.setValue(false) }
            .subscribe({ handleCost(it) }, { showCostError(it) })
    }

    private fun isWithinTripDates(): Boolean {
        // Both bounds are inclusive: for a trip from 08:00 to 10:00, a passage at 10:00 passes and
        // one at 10:01 fails.
        return passageDate >= trip.startTime && passageDate <= trip.endTime
    }

    private fun validatePassage() {
        loadDisposable?.dispose()
        // The Boolean result from isTaxableAt becomes successEvent for true and failureEvent for
        // false.
        loadDisposable = calculator
            .isTaxableAt(passageZone, passageDate, trip.tripId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { hideLoading.setValue(true) }
            .doFinally { hideLoading.setValue(false) }
            .subscribe({ handleSaveResult(it) }, { showValidationError(it) })
    }

    private fun showValidationError(error: Throwable) {
        emptyVisible.setValue(error)
    }

    public override fun onRefresh() {
        // The date is read from the time field only here, and it falls back to the current moment
        // when the field has no date.
        passageDate = timeItem.date ?: Date()
        if (isWithinTripDates())
            if (isNewPassage) {
                validatePassage()
            } else {
                fetchPassageCost()
            }
        else
            dateOutOfRangeEvent.call()
    }

    override fun onCleared() {
        super.onCleared()
        loadDisposable?.dispose()
        costDisposable?.dispose()
    }


    private fun fillForm() {
        zoneItem.title = normalize("toll_zone")
        zoneItem.value = passageZone.tollStationName
        // Only a new passage shows the disclosure for picking a zone.
        zoneItem.disclosureVisible = isNewPassage

        startTimeItem.title = normalize("start_trip_time")
        startTimeItem.disclosureVisible = false
        startTimeItem.value = trip.startTime?.formatDate("dd/MM/yyyy, HH:mm")

        stopTimeItem.title = normalize("stop_trip_time")
        stopTimeItem.disclosureVisible = false
        stopTimeItem.value = trip.endTime?.formatDate("dd/MM/yyyy, HH:mm")

        timeItem.summary = normalize("time")
        timeItem.setDate(passageDate)
        timeItem.editable = true
        timeItem.dateType = DateFormatType.dateAndTime
        timeItem.datePattern = "HH:mm"

        // The list order sets the display order: zone, trip start, trip stop, passage time.
        val items = listOf(zoneItem, startTimeItem, stopTimeItem, timeItem)
        errorEvents.setValue(items)
    }

    public override fun onDetailsItemClick(viewModel: DetailsItem) {
        // Only a new passage lets the zone be chosen
        if (viewModel == zoneItem && isNewPassage) {
            resultEvent.setValue(PassageZonesInputDataContainer(passageZone, passageZonesItems))
        }
    }

    /**
     * Both handlers are empty because the chosen date is read only when onRefresh runs.
     */
    override fun onExpandedChanged(viewModel: SummaryFieldItem, checked: Boolean) {}

    override fun onDateChanged(viewModel: SummaryFieldItem, date: Date?) {}

    fun initFromInput(input: PassageDetailsInputDataContainer?, passageZonesItemsList: List<PassageZoneItem>) {
        // A null input yields a new passage with an empty Trip and an empty TaxPassage.
        trip = input?.trip ?: Trip()
        passage = input?.passage ?: TaxPassage()
        isNewPassage = input?.isPassageNew ?: true

        passageZonesItems = passageZonesItemsList

        if (isNewPassage) {
            // A new passage starts at the first listed zone, or unspecified if the list is empty,
            // with its time at the trip end or the current moment. An existing passage keeps its
            // own zone and time.
            passageZone = passageZonesItemsList.firstOrNull()?.passageZoneType ?: TaxZone.unspecified
            passageDate = trip.endTime ?: Date()
        } else {
            passageZone = passage.zone
            passageDate = passage.time ?: Date()
        }
    }
}
