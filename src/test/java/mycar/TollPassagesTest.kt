package mycar

import org.koin.java.KoinJavaComponent.get
import standin.idleUntil
import app.fleet2.TaxZone
import app.journal.entity.Trip
import app.json.GsonFactory
import app.passages.PassageViewModel
import app.passages.PassagesListInputContainer
import app.prilevia.PrileViaApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        server = MyCarServer.selected()
        api = get(PrileViaApi::class.java)
    }

    @After
    fun stop() = server.stop()

    private fun PassageViewModel.reloadAndWait(): List<String?> {
        passages.value = null
        reload()
        idleUntil { passages.value }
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
        idleUntil { viewModel.passages.value?.takeIf { it.size == 2 } }
        assertEquals(listOf("Norrtull", null), viewModel.passages.value!!.map { it.stationName })
        assertEquals(listOf("Norrtull:45.0", "null:22.0"), viewModel.reloadAndWait())
        assertEquals(true, server.requests().any { it.contains("\"prileViaPassageId\":301") })
    }
}
