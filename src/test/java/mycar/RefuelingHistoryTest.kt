package mycar

import standin.idleUntil
import android.app.Application
import standin.startStandIn
import app.api2.RefuelingApi
import app.fleet2.MachineWithPosition
import app.json.GsonFactory
import app.refueling.MonthlyRefuelingGrouper
import app.refueling.RefuelingSorter
import app.refueling2.RefuelingDetailsActionType
import app.session.Session
import model.RefuelingRecord
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import refueling.data.RefuelingRepository
import refueling.data.RefuelingRepositoryImpl
import refueling2.RefuelingHistoryViewModel
import standin.standInService
import standin.standInSession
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
        server = startStandIn()
        loadKoinModules(listOf(module {
                single<Session> { standInSession(get(), server, "UC-1001") }
                single<RefuelingApi> { standInService(get(), server, RefuelingApi::class.java) }
                factory<RefuelingRepository> { RefuelingRepositoryImpl(get()) }
                factory { RefuelingSorter() }
                factory { MonthlyRefuelingGrouper() }
            }))
    }

    @After
    fun stop() {
        stopKoin()
        server.stop()
    }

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
