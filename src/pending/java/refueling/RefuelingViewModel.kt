package refueling

import app.format.NumberParser
import i18n.formatDate
import i18n.normalize
import app.list.items.ListItemModel
import mapping.nameSummary
import ui.details.DetailsItem
import app.util.SingleLiveEvent
import refuelings.RefuelingRecord
import org.koin.core.component.inject
import refueling.data.RefuelingRepository
import tabledetails.LineHeaderItem
import tabledetails2.TableDetailsViewModel

class RefuelingViewModel : TableDetailsViewModel() {
    private val refuelingService: RefuelingRepository by inject()
    /**
     * Holds the running load so a later load can dispose it first.
     */
    private var disposable: qz.b_2? = null

    val finishedEvent = SingleLiveEvent<Void>()

    private val vehicleSelector = LineHeaderItem()
    private val vehicleField = DetailsItem(null)
    private val fuelVolumeField = DetailsItem(null)
    private val dateSelector = LineHeaderItem()
    private val dateField = DetailsItem(null)
    private val lastFuelFillField = DetailsItem(null)
    private val driverField = DetailsItem(null)

    private var refueling = RefuelingRecord()


    fun start() {
        optionChecked.n("refueling_incorrect".normalize())
        progressVisible.n("my_fleet_todo_resolve_button_got_it".normalize())
        dialogVisible.n(false)
        loadData.n(true)
        // Titles are set before loading starts, so fields already have labels when the first
        // result arrives.
        fillFields()
        loadRefueling()
    }

    override fun onRefresh() {
    }

    override fun loadExpenses() {
        buttonVisible.clearValue()
        finishedEvent.clearValue()
    }

    /**
     * -1 means no selection; a null index passed in is stored as -1 too.
     */
    private var selectedIndex = -1

    fun setSelectedIndex(index: Int?) {
        selectedIndex = index ?: -1
    }

    private fun loadRefueling() {
        // Disposing the earlier load means only the latest request delivers a result.
        disposable?.dispose()
        disposable = refuelingService.getRefueling(selectedIndex)
                .K(g00.a_2.b())
                .B(pz.a_2.a())
                .n { onStart.n(true) }
                .o { onStart.n(false) }
                .H({ showRefueling(it) }, { showError(it) })
    }

    private fun showError(t: Throwable) {
        emptyVisible.n(t)
    }

    private fun showRefueling(refueling: RefuelingRecord) {
        // Stored before updateFields, which reads every value from this record.
        this.refueling = refueling
        updateFields()
        dialogVisible.n(true)
    }

    private fun fillFields() {
        val liters = "refueling_liters".normalize()

        vehicleSelector.text2 = "vehicle".normalize()
        vehicleSelector.isShowDivider = true

        vehicleField.title = "vehicle".normalize()

        fuelVolumeField.title = "${"refueling_fueltank_volume".normalize()} ($liters)"

        dateSelector.text2 = "refueling".normalize()
        dateSelector.isShowDivider = true

        dateField.title = "date".normalize()

        lastFuelFillField.title = "${"refueling_last_fuel_fill".normalize()} ($liters)"
        lastFuelFillField.isDisclosureVisible = false

        driverField.title = "driver".normalize()
        driverField.isDisclosureVisible = false
    }

    private fun publishFieldList() {
        // Rows are published in this fixed order, each header followed by its fields.
        val list = mutableListOf<ListItemModel>()
        list.addAll(listOf(
                vehicleSelector,
                vehicleField,
                fuelVolumeField,
                dateSelector,
                dateField,
                lastFuelFillField,
                driverField
        ))
        errorEvents.n(list)
    }

    private fun updateFields() {
        val machine = refueling.machine
        vehicleField.value = machine?.nameSummary()

        // let runs even when the machine or volume is null, so formatDouble is called with null in
        // that case.
        fuelVolumeField.value = machine?.fuelTankVolume.let { NumberParser.formatDouble(it) }

        // Day, month, four-digit year, then 24-hour time; a null date leaves the value null.
        dateField.value = refueling.date?.formatDate("dd/MM/yyyy, HH:mm")

        // As above, a null lastFuelFill is still passed to formatDouble.
        lastFuelFillField.value = refueling.lastFuelFill.let { NumberParser.formatDouble(it) }

        driverField.value = refueling.driver?.name

        publishFieldList()
    }

}
