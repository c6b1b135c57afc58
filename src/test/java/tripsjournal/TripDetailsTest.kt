package tripsjournal

import app.di.TripCategory
import app.i18n.normalize
import app.journal.entity.Trip
import app.json.GsonFactory
import app.tripdetails.TripDetailsInputDataContainer
import app.tripdetails.TripDetailsSection
import app.tripdetails.TripDetailsViewModel2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner

/**
 * In manage journal: a vehicle's trip opens with the journal's sections and its route from the server
 * (the snapped route first, the plain one when that is empty); an edited intention is saved to the server and
 * kept on the trip, after which the action, with nothing to save and the trip not attested, is disabled.
 */
@RunWith(RobolectricTestRunner::class)
class TripDetailsTest {
    private val server = JournalBackend.start()

    @After
    fun stop() {
        stopKoin()
        server.stop()
    }

    @Test
    fun aTripsRouteLoadsAndAnEditedIntentionIsSaved() {
        val trip = GsonFactory().create().fromJson(
            """{"TripId":9001,"MachineId":1,"MachineName":"Truck 1","StartTime":"/Date(1735718400000)/",
               "EndTime":"/Date(1735722000000)/","TripType":1,"TripState":0,"Intention":""}""", Trip::class.java)
        val viewModel = GlobalContext.get().get<TripDetailsViewModel2> { parametersOf(TripCategory.manageJournalMachineTrip) }
        viewModel.setInputData(TripDetailsInputDataContainer(null, trip, false, mutableListOf(trip)))
        assertEquals("Truck 1", viewModel.title.value)
        assertEquals(
            listOf(TripDetailsSection.map, TripDetailsSection.info, TripDetailsSection.tripType, TripDetailsSection.intention),
            viewModel.tripDetailsParts.value)

        viewModel.onResume()
        JournalBackend.await { viewModel.tripRoute.value != null }
        assertEquals(listOf(59.31, 59.35), viewModel.tripRoute.value!!.tripRoutePointsList.map { it.lat })
        assertTrue(server.requests().any { it.contains("Trips.asmx/GetEnhancedTripPositions") })

        viewModel.onIntentionChanged("Customer visit")
        assertEquals(normalize("save") to true, viewModel.actionLabel.value to viewModel.actionEnabled.value)
        viewModel.onSaveClicked()
        JournalBackend.await { viewModel.savedTripEvent.value != null }
        assertEquals("Customer visit", trip.intention)
        assertTrue(server.requests().any { it.contains("Trips.asmx/UpdateTrips") && it.contains("Customer visit") && it.contains("9001") })
        assertEquals(normalize("save") to false, viewModel.actionLabel.value to viewModel.actionEnabled.value)
    }
}
