package mycar

import app.api2.PrileViaService
import app.fleet2.TaxZone
import app.journal.entity.Trip
import app.json.GsonFactory
import app.passages.PassageViewModel
import app.passages.PassagesListInputContainer
import app.prilevia.PrileViaApi
import app.prilevia.PrileViaClient
import java.nio.file.Path
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.FleetServer
import java.util.Date

/**
 * C4: the toll passages of a trip are listed from the server; the user adds a passage in a zone
 * and removes one, and the list follows the server.
 */
@RunWith(RobolectricTestRunner::class)
class TollPassagesTest {
    private lateinit var server: FleetServer
    private lateinit var api: PrileViaApi

    @Before
    fun start() {
        server = FleetServer.start(Path.of("stubs/server/fleet-data.json"), 0, null)
        api = PrileViaClient(MyCarServer.retrofit(server).create(PrileViaService::class.java))
        loadKoinModules(listOf(module { single { api } }))
    }

    @After
    fun stop() {
        stopKoin()
        server.stop()
    }

    private fun PassageViewModel.reloadAndWait(): List<String?> {
        passages.value = null
        reload()
        MyCarServer.waitFor { passages.value }
        return passages.value!!.map { it.stationName + ":" + it.taxSum }
    }

    @Test
    fun passagesOfTheTripAreListedAddedAndRemoved() {
        val viewModel = PassageViewModel()
        viewModel.onUserInfoLoaded(PassagesListInputContainer(GsonFactory().create().fromJson("{\"TripId\":9001}", Trip::class.java), true))
        assertEquals(listOf("Lilla Essingen:45.0", "Norrtull:45.0"), viewModel.reloadAndWait())

        // The details screen adds a passage in a zone at a time: the server charges that zone's tax.
        assertEquals(true, api.isTaxableAt(TaxZone.gothenborg, Date(1735720000000), 9001).blockingGet())
        assertEquals(listOf(45.0, 45.0, 22.0), viewModel.reloadAndWait().map { it!!.substringAfter(":").toDouble() })

        // Unticking a passage removes it on the server.
        val first = viewModel.passages.value!!.first()
        viewModel.togglePassage(first)
        MyCarServer.waitFor { viewModel.passages.value?.takeIf { it.size == 2 } }
        assertEquals(listOf("Norrtull", null), viewModel.passages.value!!.map { it.stationName })
        assertEquals(listOf("Norrtull:45.0", "null:22.0"), viewModel.reloadAndWait())
        assertEquals(true, server.requests().any { it.contains("\"prileViaPassageId\":301") })
    }
}
