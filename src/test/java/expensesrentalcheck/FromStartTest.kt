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
import stubs.server.FleetServer
import tripsjournal.openFromMainMenu

/** Expenses, rental and daily check from the program's start: the driver's main menu tile opens the module, which asks the stand-in for its data. */
@RunWith(RobolectricTestRunner::class)
class FromStartTest {
    private var server: FleetServer? = null

    @After
    fun stop() { server?.stop() }

    @Test
    fun expensesTileAsksForTheClaims() {
        val screen = openFromMainMenu(MenuItem2.expenses).also { server = it.first }.second
        assertTrue(screen is ExpensesTabActivity)
        assertTrue(server!!.requests().any { it.contains("Expenses.asmx/GetExpenseHistoryForUser") })
    }

    @Test
    fun rentalTileAsksForTheOffices() {
        val screen = openFromMainMenu(MenuItem2.rental).also { server = it.first }.second
        assertTrue(screen is RentalTabActivity)
        assertTrue(server!!.requests().any { it.contains("Rental.asmx/GetOffices") })
    }

    @Test
    fun dailyCheckTileAsksForTheVehiclesDue() {
        val screen = openFromMainMenu(MenuItem2.dailyCheck).also { server = it.first }.second
        assertTrue(screen is DailyCheckTabActivity)
        assertTrue(server!!.requests().any { it.contains("DailyCheck.asmx/GetTodayDailyCheckOverview") })
    }
}
