/*
 * Builds the rows of a trip report screen and keeps each row object alive across rebuilds, so
 * toggle states and radio selections persist between calls. Titles, icons and defaults are set
 * once at construction, and buildItems then refreshes the values from an odometer summary and trip
 * statistics and returns the rows in display order. The send toggle's checked state decides
 * whether the export and trip type pickers are appended, so a change to it shows in the list only
 * after buildItems runs again. Getters read back the chosen format, trip filter and toggle states.
 */
package app.overview

import app.format.CostFormatter
import app.format.DistanceFormatter
import app.format.NumberParser
import app.fleet2.ReportFormat
import app.fleet2.TripStatistics
import app.fleet2.TripType
import app.i18n.normalize
import app.journal.entity.TripOdometerSummary
import app.list.items.ListItemModel
import app.mapping.firstTotal
import app.mapping.secondTotal
import app.mapping.sumOfFirstPair
import app.mapping.sumOfSecondPair
import app.mapping.sumOfThirdPair
import app.mapping.sumOfFourthPair
import app.separator.TableSeparatorAdapter
import app.table.radio.OnItemSelectedListener
import app.table.radio.RadioGroupAdapter
import app.table.radio.RadioGroupItem
import com.tortevio.vallevel.R
import tableswitch.TableSwitchItem
import tableswitch.ToggleListener
import ui.details.DetailsItem
import java.util.Locale

/**
 * Serves as the listener for its own toggles and radio groups; only send toggle changes are passed
 * on, and the listener may be null.
 */
class TripReportBuilder(
    private val listener: TripReportListener?
) : OnItemSelectedListener, ToggleListener {

    private val odometerItem = OdometerItem()
    private val workSummary = TripsInfoItem()
    private val privateSummary = TripsInfoItem()
    private val totalSummary = TripsInfoItem()
    private val mileageCompensation = TripsInfoItem()
    private val taxAgencyItem = DetailsItem(null)
    private val rentalToggle = TableSwitchItem(this)
    private val divider = TableSeparatorAdapter()
    private val sendToggle = TableSwitchItem(this)
    private val exportField = RadioGroupAdapter(this)
    private val pdfOption = RadioGroupItem(normalize("pdf"), ReportFormat.pdf, ReportFormat.pdf.value)
    private val excelOption = RadioGroupItem(normalize("excel"), ReportFormat.excel, ReportFormat.excel.value)
    private val tripTypeField = RadioGroupAdapter(this)
    private val allTripsOption = RadioGroupItem(normalize("all"), TripType.allTrips, TripType.allTrips.value)
    private val workTripsOption = RadioGroupItem(normalize("work_trip"), TripType.workTrips, TripType.workTrips.value)
    private val privateTripsOption = RadioGroupItem(normalize("private_trip"), TripType.privateTrips, TripType.privateTrips.value)

    init {
        initItems()
    }

    private fun initItems() {
        odometerItem.setTitle(normalize("machine_odometer").uppercase(Locale.getDefault()))
        odometerItem.setIconRes(R.drawable.icon_odometer_circled)
        workSummary.setTitle(normalize("work_trip").uppercase(Locale.getDefault()))
        workSummary.setIconRes(R.drawable.icon_machine_work)
        workSummary.setExtraIconRes(R.drawable.trip_passages_work)
        privateSummary.setTitle(normalize("private_trip").uppercase(Locale.getDefault()))
        privateSummary.setIconRes(R.drawable.icon_machine_private)
        privateSummary.setExtraIconRes(R.drawable.trip_passages_private)
        totalSummary.setTitle(normalize("total").uppercase(Locale.getDefault()))
        totalSummary.setIconRes(R.drawable.icon_total_circled)
        totalSummary.setExtraIconRes(R.drawable.trip_passages_total)
        taxAgencyItem.title = normalize("tax_agency_calculation")
        taxAgencyItem.value = String()
        taxAgencyItem.detail = normalize("tax_agency_formula")
        mileageCompensation.setTitle(normalize("mileage_compensation").uppercase(Locale.getDefault()))
        // Unlike the three trip rows, this row's extra part is hidden here and buildItems never
        // turns it on.
        mileageCompensation.setExtraVisible(false)
        mileageCompensation.setIconRes(R.drawable.icon_fuel_circled)
        mileageCompensation.setExtraIconRes(null)
        rentalToggle.title = normalize("report_only_work_tolls")
        // Both toggles start unchecked, so the pickers stay out of the list until send is checked.
        rentalToggle.checked = false
        sendToggle.checked = false
        sendToggle.title = normalize("send_driving_journal_to_me")
        exportField.setTitle(normalize("export_to"))
        exportField.items = listOf(excelOption, pdfOption)
        // Excel is both the initial selection and the fallback in getSelectedFileFormat.
        exportField.setSelectedItem(excelOption)
        tripTypeField.setTitle(normalize("trips_type"))
        tripTypeField.items = listOf(allTripsOption, workTripsOption, privateTripsOption)
        tripTypeField.setSelectedItem(allTripsOption)
    }

    // Passage count with its cost, or "0" when there are no passages
    private fun formatSummary(count: Int?, cost: Double?): String {
        // A null cost becomes the Int 0, so it prints as "0" rather than "0.0". For example, count
        // 3 with cost 45.5 gives "3 (45.5 SEK)", count 2 with a null cost gives "2 (0 SEK)", and a
        // null or zero count gives "0" whatever the cost is.
        val value: Number = cost ?: 0
        return if (count != null && count > 0) "$count ($value SEK)" else "0"
    }

    private fun formatRentalNote(value: Double?): String? {
        val km = value ?: 0.0
        // A null or non-positive distance yields null, which leaves the row without a rental
        // subtitle.
        return if (km > 0) "${normalize("trips_report_including_rental")}: ${DistanceFormatter.formatKilometers(km)}" else null
    }

    fun buildItems(
        summary: TripOdometerSummary?,
        statistics: TripStatistics?,
        recipientName: String?,
        showOdometer: Boolean,
        showExtra: Boolean,
        showRental: Boolean,
        showExport: Boolean
    ): List<ListItemModel> {
        // Unlike the rows below, a missing summary passes null to the formatter here rather than
        // 0.0.
        odometerItem.setValue(DistanceFormatter.formatKilometers(summary?.let { it.firstTotal }, fullFormat = true))
        odometerItem.setUnit(DistanceFormatter.formatKilometers(summary?.let { it.secondTotal }, fullFormat = true))
        // Work uses the fourth pair, private the second and total the third, while the first pair
        // feeds the mileage compensation row.
        workSummary.setValue(DistanceFormatter.formatKilometers(summary?.let { it.sumOfFourthPair } ?: 0.0))
        workSummary.setSubtitle(formatRentalNote(summary?.rentalWorkKm))
        workSummary.setExtraVisible(showExtra)
        workSummary.setExtraText(formatSummary(statistics?.workPassages, statistics?.workCost))
        privateSummary.setValue(DistanceFormatter.formatKilometers(summary?.let { it.sumOfSecondPair } ?: 0.0))
        privateSummary.setSubtitle(formatRentalNote(summary?.rentalPrivateKm))
        privateSummary.setExtraVisible(showExtra)
        privateSummary.setExtraText(formatSummary(statistics?.privatePassages, statistics?.privateCost))
        totalSummary.setValue(DistanceFormatter.formatKilometers(summary?.let { it.sumOfThirdPair } ?: 0.0))
        totalSummary.setSubtitle(formatRentalNote(summary?.rentalTotalKm))
        totalSummary.setExtraVisible(showExtra)
        totalSummary.setExtraText(formatSummary(statistics?.totalPassages, statistics?.totalCost))
        // The list is new on each call, but it holds the same row instances, so checked states and
        // selections carry over.
        val items = ArrayList<ListItemModel>()
        if (showOdometer) {
            items.add(odometerItem)
        }
        items.add(workSummary)
        items.add(privateSummary)
        items.add(totalSummary)
        val compensationValue = summary?.rentalMileageCompensation ?: 0.0
        val sumOfFirstPair = summary?.let { it.sumOfFirstPair } ?: 0.0
        // The compensation row appears only for a positive first-pair sum, and the rental amount
        // is appended only when it is also positive. For example, 1200 and 300 give the formatted
        // 1200 followed by the label and the formatted 300 in parentheses.
        if (sumOfFirstPair > 0) {
            var amount = CostFormatter.formatCostWithUnit(sumOfFirstPair, "SEK", false)
            if (compensationValue > 0) {
                amount += " (${normalize("trips_report_including_rental")}: ${CostFormatter.formatCostWithUnit(compensationValue, "SEK", false)})"
            }
            mileageCompensation.setValue(amount)
            items.add(mileageCompensation)
        }
        // The tax agency value is shown only when it is known and there are passages
        val benefit = statistics?.benefitTemplateValue
        val passages = statistics?.totalPassages
        // Zero is an accepted benefit value, but the number of passages must be positive.
        if (benefit != null && benefit >= 0 && passages != null && passages > 0) {
            taxAgencyItem.value = NumberParser.formatDouble(benefit)
            items.add(taxAgencyItem)
        }
        if (showRental) {
            items.add(rentalToggle)
        }
        // The divider and the send toggle are always added, whatever the flags are.
        items.add(divider)
        items.add(sendToggle)
        // Both the title and the subtitle are reset in the else branch, so a recipient from an
        // earlier call is not left on the row.
        if (recipientName != null && recipientName.isNotEmpty()) {
            sendToggle.title = normalize("send_driving_journal_to")
            sendToggle.subtitle = recipientName
        } else {
            sendToggle.title = normalize("send_driving_journal_to_me")
            sendToggle.subtitle = null
        }
        // Only the export picker also depends on showExport, while the trip type picker follows
        // the send toggle alone.
        if (sendToggle.checked) {
            if (showExport) {
                items.add(exportField)
            }
            items.add(tripTypeField)
        }
        return items
    }

    fun resetSendToggle() {
        // Only hides the toggle, so its checked state is kept and buildItems still adds it.
        sendToggle.visible = false
    }

    val isRentalEnabled: Boolean
        get() = rentalToggle.checked

    val isSendEnabled: Boolean
        get() = sendToggle.checked

    fun getSelectedFileFormat(): ReportFormat {
        // If nothing is selected, or the value is not a ReportFormat, the result is excel.
        val format = exportField.getSelectedItem()?.value as? ReportFormat
        return format ?: ReportFormat.excel
    }

    fun getSelectedTripFilter(): TripType {
        // If nothing is selected, or the value is not a TripType, the result is allTrips.
        val filter = tripTypeField.getSelectedItem()?.value as? TripType
        return filter ?: TripType.allTrips
    }

    fun enableSend() {
        sendToggle.visible = true
    }

    fun setSendEnabled(checked: Boolean) {
        // The pickers follow this value only at the next buildItems call.
        sendToggle.checked = checked
    }

    override fun onCheckedChanged(viewModel: TableSwitchItem, checked: Boolean) {
        // Compared by identity, so rental toggle changes are not forwarded and are read later
        // through isRentalEnabled.
        if (viewModel === sendToggle) {
            listener?.onSendToggled(this, checked)
        }
    }

    /**
     * Radio changes need no action because the getters read the current selection when asked.
     */
    override fun onItemSelected(viewModel: RadioGroupAdapter, item: RadioGroupItem) {
    }
}
