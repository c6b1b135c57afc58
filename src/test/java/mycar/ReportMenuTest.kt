package mycar

import app.fleet2.Machine
import app.fleet2.MenuItem2
import app.json.GsonFactory
import app.table.details.AdvancedTextItem
import bridavo.BridaVoInputDataContainer
import bridavo.BridaVoViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * C9: the report menu of my car lists the machine accident report; choosing it opens the accident
 * report for the car the menu was opened with, on behalf of the my-car module.
 */
@RunWith(RobolectricTestRunner::class)
class ReportMenuTest {
    @Test
    fun accidentReportOpensForTheCarOfTheMenu() {
        val car = GsonFactory().create().fromJson("""{"MachineId":1,"MachineDescription":"Truck 1"}""", Machine::class.java)
        val viewModel = BridaVoViewModel()
        viewModel.setSettings(BridaVoInputDataContainer(car))
        viewModel.initialize()

        val items = viewModel.errorEvents.value!!.map { it as AdvancedTextItem }
        assertEquals(listOf("Machine accident report"), items.map { it.titleText })
        assertEquals(true, viewModel.loadData.value)

        val event = runBlocking {
            viewModel.onItemClick(items[0])
            withTimeout(5000) { viewModel.eventFlow.first() }
        } as BridaVoViewModel.ViewEvent.ShowReportAccidentViewEvent
        assertEquals(1, event.inputDataContainer.machine?.machineId)
        assertEquals(MenuItem2.myCar, event.inputDataContainer.moduleType)
    }
}
