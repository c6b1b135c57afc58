/*
 * Drives the rental screens under Robolectric against a local FleetServer, which is started and
 * selected in start and stopped after each test, so no test sees another's server. The tab
 * activity's office list fills from the server's GetOffices reply, is narrowed by a search and
 * picked, and the intent it starts is checked for the chosen office. The overview activity is
 * instead opened from a hand-built intent that carries one office as JSON. Each page of its pager
 * is made visible, asked to load, and its list is compared with the vehicles the server returns
 * for that office.
 */
package expensesrentalcheck

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import rentalmachines.RentalMachineNavigator
import com.tortevio.unified.mvvm.rentalmodule.RentalTabActivity
import com.tortevio.unified.mvvm.rentalmodule.rentalmachineslist.RentalMachinesListFragment
import com.tortevio.unified.mvvm.rentalmodule.rentalmachinesoverview.BrabeVikOverviewActivity
import com.tortevio.unified.mvvm.rentalmodule.rentalofficeslist.RentalOfficesListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.selectStandIn
import standin.startLoginHost
import stubs.server.FleetServer

/**
 * The rental tab lists the offices from the server and a chosen office opens its overview;
 * the overview lists the office's returned and ready vehicles. Setting a vehicle ready runs from the start in FromStartTest.
 */
@RunWith(RobolectricTestRunner::class)
class RentalTest {
    /**
     * Set before each test and stopped after it; being lateinit, any use before start throws.
     */
    private lateinit var server: FleetServer

    @Before
    fun start() {
        // The stand-in on the app's login host, selected as the user's server in the program's own session.
        server = startLoginHost()
        selectStandIn(server, "UC-1001")
    }

    @After
    fun stop() = server.stop()

    @Test
    fun theTabListsTheOfficesAndAChosenOneOpensItsOverview() {
        val tabs = Robolectric.buildActivity(RentalTabActivity::class.java).setup().get()
        val offices = tabs.currentFragment as RentalOfficesListFragment
        // Blocks until the office list has asked the server, so the await below polls a load that
        // has already begun.
        server.awaitRequest("Rental.asmx/GetOffices ")
        // Polls until the view model holds a non-empty list; if an error event is there instead,
        // it is thrown, so the test fails with the server's error.
        val items = await { offices.viewModel.optionItems.value?.takeIf { it.isNotEmpty() } ?: offices.viewModel.errorEvents.value?.let { throw it } }
        assertEquals(listOf("Harbour office", "Airport office"), items.map { it.text })

        // The search "air" leaves only the Airport office, which the single() call below requires;
        // a search matching both offices would make single() throw.
        offices.viewModel.onSearchChanged("air")
        offices.onOptionSelected(offices.viewModel.optionItems.value!!.single())
        // Idles the main looper so that any work the selection queued on the main thread has run
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(tabs).nextStartedActivity
        assertEquals(BrabeVikOverviewActivity::class.java.name, started.component!!.className)
        // The chosen Airport office must arrive as office 62, while the overview opened below uses
        // the Harbour office, 61.
        assertEquals(62, RentalMachineNavigator.readFensaFen(started)!!.officeId)
    }

    /**
     * Builds the overview's intent by hand, with office 61 as a JSON string under the extra key
     * the overview reads, so the overview opens without going through the tab list.
     */
    private fun openHarbourOverview(): BrabeVikOverviewActivity {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), BrabeVikOverviewActivity::class.java)
            .putExtra("EXTRA_RENTAL_OFFICE_KEY", "{\"OfficeId\":61,\"Name\":\"Harbour office\"}")
        return Robolectric.buildActivity(BrabeVikOverviewActivity::class.java, intent).setup().get()
    }

    /**
     * Switches the pager to the given page and returns the list fragment the user sees there. The
     * pager's fragments are children of the activity's fragments, so both levels are searched and
     * the one with userVisibleHint set is taken; single throws if none or more than one is
     * visible.
     */
    private fun BrabeVikOverviewActivity.listOnPage(page: Int): RentalMachinesListFragment {
        val pager = findViewById<ViewPager>(com.tortevio.vallevel.R.id.machinesViewPager)
        pager.currentItem = page
        // Idling lets the pager attach the page and update the visibility hints before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<RentalMachinesListFragment>().single { it.userVisibleHint }
    }

    @Test
    fun theOverviewListsTheOfficesReturnedAndReadyVehicles() {
        val overview = openHarbourOverview()
        val returned = overview.listOnPage(0)
        // Called right after listOnPage, so this page is the visible one when it is asked to load.
        returned.loadVehiclesIfVisible()
        assertEquals(listOf("RNT014"), await { returned.viewModel.vehiclesData.value }.vehiclesList.map { it.registrationNumber })
        // The request must carry office 61 from the intent, showing that the list used the office
        // the overview was opened with.
        assertTrue(server.requests().any { it.contains("GetReturnedVehicles ") && it.contains("\"officeId\":61") })

        val ready = overview.listOnPage(1)
        ready.loadVehiclesIfVisible()
        // takeIf skips an empty value, so the await returns only once the ready vehicles have
        // arrived.
        assertEquals(listOf("RNT011", "RNT012"), await { ready.viewModel.vehiclesData.value?.takeIf { it.vehiclesList.isNotEmpty() } }.vehiclesList.map { it.registrationNumber })
        val list = ready.requireView().findViewById<RecyclerView>(com.tortevio.vallevel.R.id.md)
        // The RecyclerView's adapter holds the same two vehicles, so the loaded data has reached
        // the screen.
        assertEquals(2, list.adapter!!.itemCount)
    }
}
