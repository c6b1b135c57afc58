/*
 * Opens each module through the main menu as a user would, starting from the program's login host,
 * and checks what the screens show by searching the view tree for texts. Rows and buttons are
 * pressed with touch, started screens are followed with follow, and waiting is done with idleUntil
 * and awaitShown because data arrives on io threads. The rental tests also read the server's
 * request log and force frames to be drawn so the overview's pager settles on a page.
 */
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
import com.tortevio.unified.mvvm.rentalmodule.rentalmachineslist.RentalMachinesListFragment
import com.tortevio.vallevel.R
import org.junit.Assert.assertFalse
import standin.idleUntil
import standin.texts
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import androidx.viewpager.widget.ViewPager
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowDialog

/**
 * Expenses, rental and daily check from the program's start: the driver's main menu tile opens the module, which shows what the stand-in holds;
 * a rental vehicle's details set it ready or not ready.
 */
// A tall screen, so that every row is laid out.
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class FromStartTest {
    /**
     * Null until a test starts its server, so stop skips tests that failed before that.
     */
    private var server: FleetServer? = null

    @After
    fun stop() { server?.stop() }

    @Test
    fun expensesTileListsTheClaimsToApprove() {
        server = startLoginHost()
        // openFromMainMenu goes through the menu tile and gives the activity it starts.
        val screen = openFromMainMenu(MenuItem2.expenses)
        assertTrue(screen is ExpensesTabActivity)
        awaitShown(server!!, screen, "Parking", "Per diem", "Toll")
    }

    /** The per diem's row opens its details, which show the amount that the list shows (a trip of two half days). */
    @Test
    fun thePerDiemOpensWithTheAmountItIsListedWith() {
        server = startLoginHost()
        val screen = openFromMainMenu(MenuItem2.expenses)
        // The list must already show 290 before the row is tapped, so the details are compared
        // with a listed amount.
        awaitShown(server!!, screen, "Per diem", "290")
        val details = tripsjournal.tapRow(screen, "Per diem")
        awaitShown(server!!, details, "Site visit Gothenburg", "290")
    }

    /** The views under [root]. */
    private fun views(root: View): Sequence<View> =
        generateSequence(listOf(root)) { views -> views.flatMap { (it as? ViewGroup)?.children.orEmpty() }.ifEmpty { null } }.flatten()

    /** The shown view of [screen] whose text holds [text], once there. */
    private fun shown(screen: Activity, text: String): View =
        idleUntil { views(screen.window.decorView).firstOrNull { it is TextView && it.isShown && text in it.text.toString() } }

    /** The overview's vehicle [registration]: its details, odometer and comment typed, [action], the dialog's Yes. */
    private fun review(overview: Activity, registration: String, action: String, odometer: String, comment: String) {
        touch(shown(overview, registration))
        awaitShown(server!!, overview, "Speeding", "Harsh braking", "P0301")
        // The visible editable fields, in touchables order, take the odometer then the comment;
        // zip stops at the shorter list, so any field past the second stays untouched.
        val fields = overview.window.decorView.touchables.filterIsInstance<EditText>().filter { it.isShown }
        for ((field, text) in fields.zip(listOf(odometer, comment))) field.apply { touch(this); setText(text) }
        touch(shown(overview, action))
        // The action asks for confirmation in an AlertDialog, whose positive button is pressed.
        touch((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
    }

    /** The vehicles that the overview's page [page] shows on the screen once it has scrolled there, when they include [registration]. */
    private fun vehiclesOn(overview: Activity, page: String, registration: String): List<String> {
        touch(shown(overview, page))
        val screen = overview.window.decorView
        val pager = screen.findViewById<ViewPager>(R.id.machinesViewPager)
        // Bitmap.createBitmap rejects a zero width or height, so the screen must already be laid
        // out.
        val frame = Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888))
        // Retries until the pager's scroll offset equals its current page times its width, meaning
        // the scroll has settled (page 1 of a 400 px wide pager at scrollX 400), and the list
        // includes registration.
        return idleUntil {
            // The frames a device draws, in which the pager scrolls to the page.
            screen.draw(frame)
            // getGlobalVisibleRect is false for views scrolled off screen, so rows of the other
            // page are left out; only texts starting with RNT are kept.
            views(screen).filter { it is TextView && it.isShown && it.getGlobalVisibleRect(Rect()) }.map { (it as TextView).text.toString() }
                .filter { it.startsWith("RNT") }.toList().takeIf { pager.scrollX == pager.currentItem * pager.width && registration in it }
        }
    }

    @Test
    fun rentalTileListsTheOfficesAndATouchedOnesVehiclesAreSetReadyAndNotReady() {
        server = startLoginHost()
        val screen = openFromMainMenu(MenuItem2.rental)
        assertTrue(screen is RentalTabActivity)
        awaitShown(server!!, screen, "Harbour office", "Airport office")
        touch(viewWithText(screen.window.decorView, "Harbour office")!!)
        val overview = follow(screen)
        assertTrue(overview is BrabeVikOverviewActivity)
        awaitShown(server!!, overview, "RNT014")

        // The details close to the overview, which lists the vehicle under its new page.
        review(overview, "RNT014", "Ready for rent", "1234", "Scratch on left door")
        // Waits for the update of vehicle 14; the typed odometer 1234 is sent as 1234.0.
        val update = server!!.awaitRequest("UpdateVehicle ", "\"machineId\":14")
        assertTrue(update, update.contains("\"comment\":\"Scratch on left door\"") && update.contains("\"odometer\":1234.0"))
        // The key order is part of the match, so the body must list machineId, officeId and
        // isReady in that order.
        assertTrue(server!!.awaitRequest("SetRentReady ").contains("\"machineId\":14,\"officeId\":61,\"isReady\":true"))
        // RNT014 is now listed with RNT011 and RNT012 on the ready page.
        assertEquals(listOf("RNT011", "RNT012", "RNT014"), vehiclesOn(overview, "Ready vehicle", "RNT014"))

        review(overview, "RNT014", "Not ready for rent", "1240", "Door repaired")
        assertTrue(server!!.awaitRequest("UpdateVehicle ", "\"comment\":\"Door repaired\"").contains("\"odometer\":1240.0"))
        // Matches on isReady false, so the earlier ready request is not taken again.
        assertTrue(server!!.awaitRequest("SetRentReady ", "\"isReady\":false").contains("\"machineId\":14,\"officeId\":61"))
        // Set not ready, the vehicle is listed alone on the returned page.
        assertEquals(listOf("RNT014"), vehiclesOn(overview, "Returned vehicle", "RNT014"))
        overview.onBackPressed()
        // Back finishes the overview; the wait yields only once isFinishing is true.
        idleUntil { overview.isFinishing.takeIf { it } }
    }

    @Test
    fun theOverviewsSearchButtonShowsAFieldThatFiltersBothPagesAndCancelHidesIt() {
        server = startLoginHost()
        val offices = openFromMainMenu(MenuItem2.rental)
        awaitShown(server!!, offices, "Harbour office")
        touch(viewWithText(offices.window.decorView, "Harbour office")!!)
        val overview = follow(offices)
        awaitShown(server!!, overview, "RNT014")

        val search = searchFor(overview, "RNT011")
        // The filter applies to both pages: the returned page shows none and the ready page only
        // the match.
        assertRows(overview, ReturnStatus.returned)
        touch(viewWithText(overview.window.decorView, "Ready vehicle")!!)
        assertRows(overview, ReturnStatus.ready, "RNT011")

        // hideLoadingButton acts as the search's cancel here: it hides the field and clears the
        // filter.
        touch(overview.findViewById(R.id.hideLoadingButton))
        assertFalse(search.isShown)
        assertRows(overview, ReturnStatus.ready, "RNT011", "RNT012")
    }

    /** Touches the toolbar's search, then the search field, and types [text] into it; gives the search view. */
    private fun searchFor(screen: Activity, text: String): SearchView {
        touch(screen.findViewById(R.id.toolbar_button_search))
        val search = screen.findViewById<SearchView>(R.id.searchView)
        touch(search.findViewById(androidx.appcompat.R.id.search_button))
        val field = search.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        touch(field)
        field.setText(text)
        return search
    }

    /** Waits until the overview's [page] lists the vehicles of [registrations]. */
    private fun assertRows(overview: Activity, page: ReturnStatus, vararg registrations: String) {
        // Collects the list fragments nested one level under each top fragment and picks the one
        // for page, single throwing if none or more than one matches; each text may hold several
        // RNT numbers, all taken in order.
        val rows = {
            (overview as FragmentActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<RentalMachinesListFragment>().single { it.viewModel.rentalState == page }
                .let { texts(it.requireView()).flatMap { text -> Regex("RNT\\d+").findAll(text).map { match -> match.value } } }
        }
        // The match is exact and ordered; after 10 s the AssertionError names the rows actually
        // shown, with the timeout as its cause.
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

    @Test
    fun dailyCheckSearchFiltersTheVehiclesAndCancelHidesIt() {
        server = startLoginHost()
        val screen = openFromMainMenu(MenuItem2.dailyCheck)
        awaitShown(server!!, screen, "Loader 3, GHI789")
        val search = searchFor(screen, "Truck")
        // Waits until the filter drops Loader 3's row.
        idleUntil { texts(screen.window.decorView).takeIf { "Loader 3, GHI789" !in it } }

        touch(viewWithText(screen.window.decorView, "Cancel")!!)
        assertFalse(search.isShown)
        awaitShown(server!!, screen, "Truck 1, ABC123", "Loader 3, GHI789")
    }
}
