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
import android.app.Activity
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import app.fleet2.ReturnStatus
import com.tortevio.unified.mvvm.rentalmodule.rentalmachineslist.BrabeVikListFragment
import com.tortevio.vallevel.R
import org.junit.Assert.assertFalse
import standin.idleUntil
import standin.texts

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
    fun theOverviewsSearchButtonShowsAFieldThatFiltersBothPagesAndCancelHidesIt() {
        server = startLoginHost()
        val offices = openFromMainMenu(MenuItem2.rental)
        awaitShown(server!!, offices, "Harbour office")
        touch(viewWithText(offices.window.decorView, "Harbour office")!!)
        val overview = follow(offices)
        awaitShown(server!!, overview, "RNT014")

        touch(overview.findViewById(R.id.toolbar_button_search))
        val search = overview.findViewById<SearchView>(R.id.searchView)
        touch(search.findViewById(androidx.appcompat.R.id.search_button))
        val field = search.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        touch(field)
        field.setText("RNT011")
        assertRows(overview, ReturnStatus.returned)
        touch(viewWithText(overview.window.decorView, "Ready vehicle")!!)
        assertRows(overview, ReturnStatus.ready, "RNT011")

        touch(overview.findViewById(R.id.hideLoadingButton))
        assertFalse(search.isShown)
        assertRows(overview, ReturnStatus.ready, "RNT011", "RNT012")
    }

    /** Waits until the overview's [page] lists the vehicles of [registrations]. */
    private fun assertRows(overview: Activity, page: ReturnStatus, vararg registrations: String) {
        val rows = {
            (overview as FragmentActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<BrabeVikListFragment>().single { it.viewModel.rentalState == page }
                .let { texts(it.requireView()).flatMap { text -> Regex("RNT\\d+").findAll(text).map { match -> match.value } } }
        }
        runCatching { idleUntil(10) { rows().takeIf { it == registrations.toList() } } }
            .onFailure { throw AssertionError("$page page lists ${rows()}, not ${registrations.toList()}", it) }
    }

    @Test
    fun dailyCheckTileListsTheVehiclesDue() {
        server = startLoginHost()
        val screen = openFromMainMenu(MenuItem2.dailyCheck)
        assertTrue(screen is DailyCheckTabActivity)
        awaitShown(server!!, screen, "Truck 1, ABC123", "Loader 3, GHI789", "Check required")
    }
}
