/*
 * Shows the report menu for one car as table rows and turns a tap on the accident row into a
 * navigation event carrying that car. setSettings stores the car from the screen's input,
 * initialize sets the title and publishes the rows, and onItemClick reads the stored car when the
 * row is tapped. Events go out through an unbuffered channel read as eventFlow.
 */
package reportmenu

import accident.report.ReportAccidentInputDataContainer
import androidx.lifecycle.viewModelScope
import app.fleet2.Machine
import app.fleet2.MenuItem2
import app.i18n.normalize
import app.table.details.AdvancedTextItem
import app.table.details.ItemClickListener
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import tabledetails2.TableDetailsViewModel

class ReportMenuViewModel : TableDetailsViewModel(), ItemClickListener {

    sealed class ViewEvent {
        data class ShowReportAccidentViewEvent(val inputDataContainer: ReportAccidentInputDataContainer) : ViewEvent()
    }

    /**
     * Default capacity is rendezvous, so the send in onItemClick is launched in viewModelScope and
     * waits there for the collector.
     */
    private val eventChannel = Channel<ViewEvent>()
    val eventFlow = eventChannel.receiveAsFlow()

    /**
     * Each row passes this view model as its click listener, so taps come back to onItemClick.
     */
    private val accidentItem = AdvancedTextItem(this)
    private val serviceItem = AdvancedTextItem(this)
    private val inspectionItem = AdvancedTextItem(this)

    /**
     * Starts as an empty Machine so a tap before setSettings still has a car to send.
     */
    private var settings: Machine = Machine()

    override fun loadExpenses() {}

    override fun onRefresh() {}

    override fun onItemClick(viewModel: AdvancedTextItem) {
        when (viewModel) {
            // Only the accident row sends an event; a tap on any other row falls through and does
            // nothing.
            accidentItem -> {
                viewModelScope.launch {
                    eventChannel.send(
                        ViewEvent.ShowReportAccidentViewEvent(
                            ReportAccidentInputDataContainer(
                                settings, MenuItem2.myCar
                            )
                        )
                    )
                }
                // The event names the my-car menu as the place the accident report is opened from.
                return
            }
        }
    }

    fun initialize() {
        optionChecked.value = normalize("report")
        // The rows are configured before they are published, so the list gets the final titles and
        // flags.
        loadData.value = true

        configureItems()
        publishItems()
    }

    fun setSettings(inputDataContainer: ReportMenuInputDataContainer?) {
        // A null container or a container without a machine both fall back to an empty Machine.
        settings = inputDataContainer?.machine ?: Machine()

    }

    private fun configureItems() {
        accidentItem.titleText = normalize("machine_accident_report")
        accidentItem.clickable = true
        accidentItem.showDisclosure = true
        serviceItem.titleText = normalize("report_service")
        serviceItem.showDisclosure = true
        serviceItem.clickable = true
        inspectionItem.titleText = normalize("report_inspection")
        inspectionItem.showDisclosure = true
        inspectionItem.clickable = true
    }

    private fun publishItems() {
        val items = arrayListOf<AdvancedTextItem>()
        items.addAll(listOf(accidentItem))
        // The rows reach the screen through errorEvents; only the accident row is placed in the
        // list.
        errorEvents.value = items
    }

}
