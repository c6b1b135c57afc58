/*
 * Shows one refueling record as a fixed list of labelled detail rows. start sets the initial state
 * and gives every row its localized title, then fetches the record for the selected index from the
 * injected repository on an IO thread. On success the record is stored, each row's value is filled
 * from it and the seven rows are published through errorEvents. On failure the throwable goes to
 * emptyVisible. A single disposable is shared by loading and onCleared, so a new load or clearing
 * the view model ends the previous subscription.
 */
package refueling

import app.format.NumberParser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import i18n.formatDate
import app.i18n.normalize
import app.list.items.ListItemModel
import app.mapping.nameSummary
import ui.details.DetailsItem
import app.util.SingleLiveEvent
import model.RefuelingRecord
import org.koin.core.component.inject
import refueling.data.RefuelingRepository
import tabledetails.LineHeaderItem
import tabledetails2.TableDetailsViewModel
import io.reactivex.disposables.Disposable

class RefuelingViewModel : TableDetailsViewModel() {
    private val refuelingService: RefuelingRepository by inject()
    /**
     * Holds the current load subscription. Each load replaces it and onCleared disposes it.
     */
    private var disposable: Disposable? = null

    val finishedEvent = SingleLiveEvent<Void>()

    private val vehicleSelector = LineHeaderItem()
    private val vehicleField = DetailsItem(null)
    private val fuelVolumeField = DetailsItem(null)
    private val dateSelector = LineHeaderItem()
    private val dateField = DetailsItem(null)
    private val lastFuelFillField = DetailsItem(null)
    private val driverField = DetailsItem(null)

    /**
     * Starts as an empty record and is replaced by each successful load. updateFields reads row
     * values only from this field.
     */
    private var refueling = RefuelingRecord()


    /**
     * Call setSelectedIndex first, because the load reads selectedIndex. fillFields runs before
     * loadRefueling so the titles are set before any result publishes the rows.
     */
    fun start() {
        optionChecked.setValue("refueling_incorrect".normalize())
        progressVisible.setValue("my_fleet_todo_resolve_button_got_it".normalize())
        dialogVisible.setValue(false)
        loadData.setValue(true)
        fillFields()
        loadRefueling()
    }

    override fun onRefresh() {
    }

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    override fun loadExpenses() {
        buttonVisible.clearValue()
        finishedEvent.clearValue()
    }

    /**
     * Stays -1 when no index was set or a null index was passed, and is handed to getRefueling
     * unchanged.
     */
    private var selectedIndex = -1

    fun setSelectedIndex(index: Int?) {
        selectedIndex = index ?: -1
    }

    private fun loadRefueling() {
        disposable?.dispose()
        // doOnSubscribe and doFinally keep onStart true from subscription until success, error or
        // disposal.
        disposable = refuelingService.getRefueling(selectedIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onStart.setValue(true) }
                .doFinally { onStart.setValue(false) }
                .subscribe({ showRefueling(it) }, { showError(it) })
    }

    private fun showError(t: Throwable) {
        emptyVisible.setValue(t)
    }

    private fun showRefueling(refueling: RefuelingRecord) {
        this.refueling = refueling
        updateFields()
        dialogVisible.setValue(true)
    }

    private fun fillFields() {
        val liters = "refueling_liters".normalize()

        vehicleSelector.setText2("vehicle".normalize())
        vehicleSelector.setShowDivider(true)

        vehicleField.title = "vehicle".normalize()

        fuelVolumeField.title = "${"refueling_fueltank_volume".normalize()} ($liters)"

        dateSelector.setText2("refueling".normalize())
        dateSelector.setShowDivider(true)

        dateField.title = "date".normalize()

        lastFuelFillField.title = "${"refueling_last_fuel_fill".normalize()} ($liters)"
        lastFuelFillField.disclosureVisible = false

        driverField.title = "driver".normalize()
        driverField.disclosureVisible = false
    }

    private fun publishFieldList() {
        val list = mutableListOf<ListItemModel>()
        // The list order is the on-screen order: the vehicle header and its rows, then the
        // refueling header and its rows.
        list.addAll(listOf(
                vehicleSelector,
                vehicleField,
                fuelVolumeField,
                dateSelector,
                dateField,
                lastFuelFillField,
                driverField
        ))
        errorEvents.setValue(list)
    }

    private fun updateFields() {
        val machine = refueling.machine
        vehicleField.value = machine?.nameSummary()

        // let is called without a safe call, so formatDouble is still called, with null, when the
        // machine or its volume is null.
        fuelVolumeField.value = machine?.fuelTankVolume.let { NumberParser.formatDouble(it) }

        // Day/month/year followed by 24-hour hours and minutes. A null date leaves the value null.
        dateField.value = refueling.date?.formatDate("dd/MM/yyyy, HH:mm")

        lastFuelFillField.value = refueling.lastFuelFill.let { NumberParser.formatDouble(it) }

        driverField.value = refueling.driver?.name

        // The whole row list is published again after every value change, not only the rows that
        // changed.
        publishFieldList()
    }

}
