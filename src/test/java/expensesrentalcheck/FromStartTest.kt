package expensesrentalcheck

import app.fleet2.MenuItem2
import com.tortevio.unified.mvvm.dailycheckmodule.DailyCheckTabActivity
import com.tortevio.unified.mvvm.expensesmodule.ExpensesTabActivity
import com.tortevio.unified.mvvm.rentalmodule.RentalTabActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.FleetServer
import tripsjournal.awaitShown
import standin.openFromMainMenu
import standin.startLoginHost
import standin.follow
import standin.touch
import standin.viewWithText
import com.tortevio.unified.mvvm.rentalmodule.rentalmachinesoverview.BrabeVikOverviewActivity

/** Expenses, rental and daily check from the program's start: the driver's main menu tile opens the module, which shows what the stand-in holds. */
// A tall screen, so that every row is laid out.
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class FromStartTest {
    private var server: FleetServer? = null

    @After
    fun stop() { server?.stop() }

    @Test
    fun expensesTileListsTheClaimsToApprove() {
        server = startLoginHost()
        val screen = openFromMainMenu(MenuItem2.expenses)
        assertTrue(screen is ExpensesTabActivity)
        awaitShown(server!!, screen, "Parking", "Per diem", "Toll")
    }

    @Test
    fun rentalTileListsTheOfficesAndATouchedOneOpensItsVehicles() {
        server = startLoginHost()
        val screen = openFromMainMenu(MenuItem2.rental)
        assertTrue(screen is RentalTabActivity)
        awaitShown(server!!, screen, "Harbour office", "Airport office")
        touch(viewWithText(screen.window.decorView, "Harbour office")!!)
        val overview = follow(screen)
        assertTrue(overview is BrabeVikOverviewActivity)
        awaitShown(server!!, overview, "RNT014")
    }

    @Test
    fun dailyCheckTileListsTheVehiclesDue() {
        server = startLoginHost()
        val screen = openFromMainMenu(MenuItem2.dailyCheck)
        assertTrue(screen is DailyCheckTabActivity)
        awaitShown(server!!, screen, "Truck 1, ABC123", "Loader 3, GHI789", "Check required")
    }
}
