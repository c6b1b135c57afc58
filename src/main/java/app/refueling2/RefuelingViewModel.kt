/*
 * Holds the state of one refuelling form. It fills the rows from the input container, records any
 * edit in `changed`, and passes the parsed values to RefuelingUploader as a new or an updated
 * refuelling. setInitialState must run before initialize, because initialize reads `input` and
 * registers this class as the uploader's listener. The uploader answers through the success and
 * failure lambdas or through the four listener callbacks, and every one of these paths clears
 * `loading` first. Deleting takes two steps: onRefresh emits the id, then onRefuelingIdLoaded runs
 * the repository delete. `photos` is shared by the scan, the upload and the photo viewer.
 */
package app.refueling2

import android.graphics.Bitmap
import android.text.InputType
import app.calibration.CalibrateOdometerFlowInputDataContainer
import app.format.NumberParser
import app.list.items.ListItemModel
import app.machines3.ParcelableImageItem
import app.machines3.TripAssignmentList
import app.push.token.SettingsStorage
import app.refueling.RefuelingUploadListener
import app.refueling.RefuelingUploader
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import app.ui.datefield.SummaryFieldListener
import app.ui.datefield.SummaryFieldItem
import app.util.SingleLiveEvent
import i18n.normalize
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import org.koin.core.component.inject
import refueling.data.RefuelingRepository
import tabledetails.LineHeaderItem
import tabledetails2.TableDetailsViewModel
import tableswitch.TableSwitchItem
import tableswitch.ToggleListener
import ui.details.DetailsItem
import ui.details.DetailsItemListener

/**
 * One refuelling of a car, added or edited (RefuelingDetailsFragment): date, litres, total cost, odometer, full tank
 * and receipt photos. The action button saves through RefuelingUploader (its checks, the photos' upload, then
 * Add/UpdateRefueling); the secondary button deletes an existing refuelling once the user confirms. The screen then
 * finishes with result 10 (added), 11 (changed) or 12 (deleted).
 */
class RefuelingViewModel : TableDetailsViewModel(), EditTextItemListener, ToggleListener, DetailsItemListener,
    SummaryFieldListener, RefuelingUploadListener {
    /**
     * Resolved lazily through Koin on first use, like the two fields below.
     */
    private val uploader: RefuelingUploader by inject()
    private val repository: RefuelingRepository by inject()
    private val settings: SettingsStorage by inject()

    /** The odometer, litres or total cost given is not valid. */
    val editModeEvent = SingleLiveEvent<Unit>()
    /**
     * Fired from onInvalidVolume.
     */
    val shareEvent = SingleLiveEvent<Unit>()
    /**
     * Fired from onInvalidTotal.
     */
    val noFuelEvent = SingleLiveEvent<Unit>()
    /** The litres exceed the car's tank volume (given): saving goes on only when the user confirms. */
    val odometerEvent = SingleLiveEvent<Double>()
    /** The user asked to delete the refuelling with this id. */
    val fuelLevelEvent = SingleLiveEvent<Int?>()
    /** Back with unsaved changes (asks first), or without. */
    val saveChangesEvent = SingleLiveEvent<Unit>()
    /**
     * Fired on back when `changed` is still false.
     */
    val discardEvent = SingleLiveEvent<Unit>()
    /** Added, changed, deleted. */
    val dismissEvent = SingleLiveEvent<Unit>()
    /**
     * Fired after an existing refuelling is updated successfully; a new refuelling fires
     * dismissEvent instead.
     */
    val navigateBackEvent = SingleLiveEvent<Unit>()
    /**
     * Fired only when the delete call returns true.
     */
    val submitSuccessEvent = SingleLiveEvent<Unit>()
    /** Take the receipt's photo; before the first one, the scan tip. */
    val finishEvent = SingleLiveEvent<Unit>()
    /**
     * Fired by a click on the receipt row while there are no photos and the scan tip is still due.
     */
    val confirmDeleteEvent = SingleLiveEvent<Unit>()
    /** The receipt's photo with the amounts to confirm. */
    val photoResultEvent = SingleLiveEvent<RefuelingScanConfirmationInputDataContainer>()
    /** The receipt photos to show. */
    val photoUpdateEvent = SingleLiveEvent<TripAssignmentList?>()
    /**
     * Carries the machine id and the date currently in the form, for the calibration flow.
     */
    val navigateEvent = SingleLiveEvent<CalibrateOdometerFlowInputDataContainer>()

    /**
     * The rows, which initialize posts in this order; the editable rows report back to this class,
     * and those callbacks only set `changed`.
     */
    private val header = LineHeaderItem()
    private val dateItem = SummaryFieldItem(this)
    private val litersItem = EditTextItem(this)
    private val costItem = EditTextItem(this)
    private val odometerItem = EditTextItem(this)
    private val fullTankItem = TableSwitchItem(this)
    private val receiptItem = DetailsItem(this)
    private val calibrateItem = DetailsItem(this)

    /**
     * Null until setInitialState; without a machine in it, onSavePressed does nothing.
     */
    private var input: RefuelingDetailsInputDataContainer? = null
    /**
     * Grows by one for each recognised photo; nothing here removes entries, and each submit
     * receives the whole list.
     */
    private val photos = mutableListOf<ParcelableImageItem>()
    /**
     * Set by text, switch and date callbacks, by setText and by a new photo; nothing in this class
     * sets it back to false.
     */
    private var changed = false
    /**
     * Sent with each submit; onVolumeExceedsLimit turns it off so that a confirmed retry skips the
     * tank check, and loadExpenses turns it on again.
     */
    private var checkTankVolume = true
    private var deleteDisposable: Disposable? = null

    fun setInitialState(input: RefuelingDetailsInputDataContainer?) {
        this.input = input
    }

    /**
     * A null refueling means adding: the date is now, the switch is off and no delete title is
     * set.
     */
    fun initialize() {
        uploader.setListener(this)
        val refueling = input?.refueling
        optionChecked.value = normalize("refueling")
        header.setText2(normalize("refueling"))
        header.setShowDivider(true)
        dateItem.setDate(refueling?.date ?: Date())
        // The three numeric rows share the same setup: a label key and a decimal number keyboard.
        for ((item, key) in listOf(litersItem to "refueling_details_amount", costItem to "refueling_details_total_cost", odometerItem to "odometer")) {
            item.label = normalize(key)
            item.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        litersItem.text = NumberParser.formatDouble(refueling?.liters)
        costItem.text = NumberParser.formatDouble(refueling?.totalPrice)
        odometerItem.text = NumberParser.formatDouble(refueling?.reading)
        fullTankItem.title = normalize("my_car_fill_full_tank")
        fullTankItem.checked = refueling?.fullTank ?: false
        receiptItem.title = normalize("receipt")
        receiptItem.disclosureVisible = true
        calibrateItem.title = normalize("calibrate_odometer_calibrate")
        calibrateItem.disclosureVisible = true
        // Publishes all eight rows in display order through errorEvents.
        errorEvents.value = listOf<ListItemModel>(header, dateItem, litersItem, costItem, odometerItem, fullTankItem,
            receiptItem, calibrateItem)
        progressVisible.value = normalize("save")
        dialogVisible.value = true
        // A title for the secondary button is given only when editing; it stays null when adding.
        navigateBack.value = if (refueling == null) null else normalize("delete")
    }

    /** The action button: saves, checking the litres against the tank. */
    override fun loadExpenses() {
        // Re-enabled on each press, so an earlier over-volume confirmation does not carry over to
        // a later save.
        checkTankVolume = true
        onSavePressed()
    }

    /** The secondary button: asks to delete the refuelling. */
    override fun onRefresh() {
        // Emits null when adding, since there is no refueling.
        fuelLevelEvent.value = input?.refueling?.id
    }

    /**
     * Public so that it can be called again after the over-volume confirmation with
     * checkTankVolume still false. Text that is empty or fails to parse is sent as 0.0; for
     * example, litres "" goes out as 0.0, and the uploader's checks decide what happens next. A
     * missing date becomes now.
     */
    fun onSavePressed() {
        val machine = input?.machine ?: return
        val date = dateItem.date ?: Date()
        val liters = NumberParser.parseDouble(litersItem.text) ?: 0.0
        val cost = NumberParser.parseDouble(costItem.text) ?: 0.0
        val odometer = NumberParser.parseDouble(odometerItem.text) ?: 0.0
        val refueling = input?.refueling
        // Cleared again by saved, failed or one of the four upload callbacks.
        loading.value = true
        if (refueling == null) {
            uploader.submitNewRefueling(machine.machineId, date, liters, cost, fullTankItem.checked, odometer, photos,
                machine.fuelTankVolume, checkTankVolume, { saved(it, dismissEvent) }, { failed(it) })
        } else {
            uploader.submitUpdatedRefueling(refueling.id, machine.machineId, date, liters, cost, fullTankItem.checked,
                odometer, photos, machine.fuelTankVolume, checkTankVolume, { saved(it, navigateBackEvent) }, { failed(it) })
        }
    }

    /**
     * When success is false only the spinner stops, no event fires and the form stays open.
     */
    private fun saved(success: Boolean, event: SingleLiveEvent<Unit>) {
        loading.value = false
        if (success) event.value = Unit
    }

    private fun failed(error: Throwable) {
        loading.value = false
        emptyVisible.value = error
    }

    /** The user confirmed deleting the refuelling with [refuelingId]. */
    fun onRefuelingIdLoaded(refuelingId: Int) {
        // Any earlier delete still running is dropped, so only one result can arrive.
        deleteDisposable?.dispose()
        deleteDisposable = repository.deleteRefueling(refuelingId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoading.value = false }
            .doFinally { showLoading.value = true }
            .subscribe({ if (it) submitSuccessEvent.value = Unit }, { failed(it) })
    }

    fun resetOdometer() = clear(odometerItem)

    fun resetLiters() = clear(litersItem)

    fun resetTotalCost() = clear(costItem)

    /**
     * Sets the text to null, rebinds the row so the view shows it, then calls the row's own reset.
     */
    private fun clear(item: EditTextItem) {
        item.text = null
        item.bind()
        item.onReset()
    }

    fun setOdometerValue(odometer: Double) = setText(odometerItem, odometer)

    /** The amounts the user confirmed on the receipt's scan; the price per litre follows from them. */
    fun setCostFields(totalCost: Double?, liters: Double?, @Suppress("UNUSED_PARAMETER") costPerLiter: Double?) {
        totalCost?.let { setText(costItem, it) }
        liters?.let { setText(litersItem, it) }
    }

    /**
     * Marks the form changed directly, because these values are set in code rather than typed.
     */
    private fun setText(item: EditTextItem, value: Double) {
        item.text = NumberParser.formatDouble(value)
        item.bind()
        changed = true
    }

    /** A receipt's photo: kept for the upload, its date taken over, its amounts shown to confirm. */
    fun applyRecognizedPhoto(photo: Bitmap?, croppedPhoto: Bitmap?, receiptDate: Date?) {
        // The cropped image is used when there is one; otherwise the full photo fills both slots.
        photos += ParcelableImageItem().apply { icon = photo; mapIcon = croppedPhoto ?: photo }
        receiptDate?.let { dateItem.setDate(it) }
        // The receipt row shows the photo count: after the third photo it reads "3".
        receiptItem.value = photos.size.toString()
        receiptItem.bind()
        changed = true
        // The confirmation gets the amounts currently in the fields, each null if its text does
        // not parse.
        photoResultEvent.value = RefuelingScanConfirmationInputDataContainer(croppedPhoto ?: photo,
            NumberParser.parseDouble(costItem.text), NumberParser.parseDouble(litersItem.text))
    }

    /** After the scan tip: it is not shown again, and the photo is taken. */
    fun requestFinish() {
        settings.setShouldDisplayRefuelingScanTip(false)
        finishEvent.value = Unit
    }

    fun onBackPressedWithChanges() {
        if (changed) saveChangesEvent.value = Unit else discardEvent.value = Unit
    }

    /**
     * The calibrate row is checked first; any other row (the receipt) shows the photos if there
     * are any, otherwise the scan tip while it is due, otherwise the camera.
     */
    override fun onDetailsItemClick(listItem: DetailsItem) {
        when {
            listItem === calibrateItem -> input?.machine?.let {
                navigateEvent.value = CalibrateOdometerFlowInputDataContainer(it.machineId, dateItem.date, false)
            }
            // toList copies the list, so photos added later do not change the one being shown.
            photos.isNotEmpty() -> photoUpdateEvent.value = TripAssignmentList().apply { items = photos.toList() }
            settings.shouldDisplayRefuelingScanTip() -> confirmDeleteEvent.value = Unit
            else -> finishEvent.value = Unit
        }
    }

    override fun onTextChanged(item: EditTextItem?, text: String?) {
        changed = true
    }

    override fun onEnterPressed(item: EditTextItem) = Unit

    override fun onCheckedChanged(item: TableSwitchItem, isChecked: Boolean) {
        changed = true
    }

    override fun onExpandedChanged(item: SummaryFieldItem, expanded: Boolean) = Unit

    override fun onDateChanged(item: SummaryFieldItem, date: Date?) {
        changed = true
    }

    /**
     * Stops the spinner and turns off the tank check, so that if the user confirms, onSavePressed
     * can resubmit past the limit.
     */
    override fun onVolumeExceedsLimit(uploader: RefuelingUploader, limit: Double) {
        loading.value = false
        checkTankVolume = false
        odometerEvent.value = limit
    }

    /**
     * The remaining upload callbacks each stop the spinner and fire their own event.
     */
    override fun onInvalidVolume(uploader: RefuelingUploader) {
        loading.value = false
        shareEvent.value = Unit
    }

    override fun onInvalidTotal(uploader: RefuelingUploader) {
        loading.value = false
        noFuelEvent.value = Unit
    }

    override fun onInvalidRate(uploader: RefuelingUploader) {
        loading.value = false
        editModeEvent.value = Unit
    }

    /**
     * Stops the uploader's work and any delete still pending.
     */
    override fun onCleared() {
        super.onCleared()
        uploader.disposeAll()
        deleteDisposable?.dispose()
    }
}
