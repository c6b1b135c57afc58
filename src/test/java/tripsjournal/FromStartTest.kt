package tripsjournal

import app.fleet2.MenuItem2
import com.tortevio.unified.mvvm.managejournalmodule.ManageJournalTabActivity
import com.tortevio.unified.mvvm.mytripsmodule.MyTripsTabActivity
import com.tortevio.unified.mvvm.operationmodule.ZalviFenActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.FleetServer

/** My trips, manage journal and operation from the program's start: the driver's main menu tile opens the module with the stand-in's data. */
@RunWith(RobolectricTestRunner::class)
class FromStartTest {
    private var server: FleetServer? = null

    @After
    fun stop() { server?.stop() }

    @Test
    fun myTripsTileListsTheDriversTrips() {
        val screen = openFromMainMenu(MenuItem2.myTrips).also { server = it.first }.second
        assertTrue(screen is MyTripsTabActivity)
        awaitShown(server!!, screen, "Depot", "Harbour")
    }

    @Test
    fun manageJournalTileAsksForTheFleetsVehicles() {
        val screen = openFromMainMenu(MenuItem2.manageJournal).also { server = it.first }.second
        assertTrue(screen is ManageJournalTabActivity)
        assertTrue(server!!.requests().any { it.contains("Trips.asmx/GetVehicleOverview") && it.contains("\"module\":\"ManageJournal\"") })
    }

    @Test
    fun operationTileAsksForTheVehiclesMap() {
        val screen = openFromMainMenu(MenuItem2.operation).also { server = it.first }.second
        assertTrue(screen is ZalviFenActivity)
        assertTrue(server!!.requests().any { it.contains("Machine.asmx/GetMachineMapOverview") })
    }
}
