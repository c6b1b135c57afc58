package mycar

import standin.idleUntil
import app.fleet2.MachineWithPosition
import app.json.GsonFactory
import app.refueling2.RefuelingDetailsActionType
import model.RefuelingRecord
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import refueling2.RefuelingHistoryViewModel
import stubs.server.FleetServer

/**
 * C12 (history): the car's refuellings come from the server, newest first in month groups, each with the
 * odometer reading of the refuelling before it; editing one hands it to the details screen.
 */
@RunWith(RobolectricTestRunner::class)
class RefuelingHistoryTest {
    private lateinit var server: FleetServer

    @Before
    fun start() {
        server = MyCarServer.selected()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun refuelingsAreGroupedByMonthWithThePreviousReading() {
        val viewModel = RefuelingHistoryViewModel()
        viewModel.setMachine(GsonFactory().create().fromJson("{\"MachineId\":1}", MachineWithPosition::class.java))
        viewModel.reload()
        val months = idleUntil { viewModel.containers.value }

        assertTrue(server.requests().any { it.contains("Refueling.asmx/GetRefuelingHistory ") && it.contains("\"machineId\":1") })
        assertEquals(listOf("Jan, 2025", "Dec, 2024"), months.map { it.name })
        assertEquals(listOf(listOf(7003, 7001), listOf(7002)), months.map { m -> m.items.map { it.id } })
        val records: List<RefuelingRecord> = months.flatMap { it.items }
        assertEquals(listOf(120300.0, 119800.0, null), records.map { it.previousReading })

        viewModel.startEditRefueling(records[1])
        val input = viewModel.navigation.value!!
        assertEquals(7001, input.refueling!!.id)
        assertEquals(RefuelingDetailsActionType.edit, input.refuelingDetailsActionType)
    }
}
