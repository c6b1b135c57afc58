/*
 * Checks the passage view model on its own, with no screen involved. It loads a trip's toll
 * passages from the server, and toggling one sends its removal and shrinks the list.
 */
package mycar

import standin.idleUntil
import app.journal.entity.Trip
import app.json.GsonFactory
import app.passages.PassageViewModel
import app.passages.PassagesListInputContainer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.FleetServer

/**
 * The tolls' rule beside the screen (MyCarTripTest lists and adds): unticking a passage of the trip removes it on the server,
 * and the list follows the server.
 */
@RunWith(RobolectricTestRunner::class)
class TollPassagesTest {
    private lateinit var server: FleetServer

    @Before
    fun start() {
        server = MyCarServer.selected()
    }

    @After
    fun stop() = server.stop()

    private fun PassageViewModel.reloadAndWait(): List<String?> {
        // Clearing the value first makes the wait below end only on the reload's own answer, not
        // on the list already held.
        passages.value = null
        reload()
        idleUntil { passages.value }
        // Each passage becomes station:sum, for example Norrtull:45.0, so a whole list compares in
        // one assert.
        return passages.value!!.map { it.stationName + ":" + it.taxSum }
    }

    @Test
    fun anUntickedPassageIsRemovedOnTheServer() {
        val viewModel = PassageViewModel()
        viewModel.onUserInfoLoaded(PassagesListInputContainer(GsonFactory().create().fromJson("{\"TripId\":9001}", Trip::class.java), true))
        assertEquals(listOf("Lilla Essingen:45.0", "Norrtull:45.0"), viewModel.reloadAndWait())

        viewModel.togglePassage(viewModel.passages.value!!.first())
        // Waits for the list to drop to one passage before the server is asked again.
        idleUntil { viewModel.passages.value?.takeIf { it.size == 1 } }
        assertEquals(listOf("Norrtull:45.0"), viewModel.reloadAndWait())
        // The removal request names the unticked passage by its id, which is 301 here.
        assertEquals(true, server.requests().any { it.contains("\"prileViaPassageId\":301") })
    }
}
