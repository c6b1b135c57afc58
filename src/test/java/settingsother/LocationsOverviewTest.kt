/*
 * Opens the locations overview against a backend that returns three locations, one of them flagged
 * as a company location, and checks what each of the two tabs lists. The names helper finds the
 * list fragment for a tab page and lays out its RecyclerView by hand so rows exist, then reads
 * each row's name. The test first polls until both tabs exist and the first list is filled. It
 * then switches the view pager to page 1 and polls for the company list.
 */
package settingsother

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.api2.LocationService
import app.errorhandling.ErrorHandler
import app.locations.LocationsFilter
import app.locations.LocationsSorter
import app.remote.ApiService
import app.remote.ApiServiceImpl
import com.google.android.material.tabs.TabLayout
import com.tortevio.unified.ViewIds
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.other.locations.locationslist.LocationsListFragment
import com.tortevio.unified.mvvm.other.locations.locationsoverview.LocationsOverviewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.standInService

/** The locations screen lists the user's own locations by name, and the company tab the company's. */
@RunWith(RobolectricTestRunner::class)
class LocationsOverviewTest {

    /**
     * Own locations come out sorted by name, so Gym comes before Home although the server sends
     * Home first. Warehouse belongs only on the company tab.
     */
    private val backend = SettingsServer(
        """"Location.asmx/GetUserLocations":[{"LocationId":1,"Name":"Warehouse","Intention":"Work","IsCompanyLocation":true},
            {"LocationId":2,"Name":"Home","Intention":"Private","IsCompanyLocation":false},
            {"LocationId":3,"Name":"Gym","Intention":"Private","IsCompanyLocation":false}]"""
    )

    @After
    fun stop() = backend.stop()

    /** The names the list of tab [page] shows. */
    private fun names(activity: LocationsOverviewActivity, page: Int): List<String> {
        // The index assumes the fragment manager lists the tab fragments in tab order.
        val tab = activity.supportFragmentManager.fragments.filterIsInstance<LocationsListFragment>()[page]
        val list = tab.requireView().findViewById<RecyclerView>(ViewIds.locationsListRecyclerView)
        // Robolectric does no layout pass here on its own. Measuring and laying out the list makes
        // the RecyclerView bind rows, so childCount becomes nonzero.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(ViewIds.nameText).text.toString() }
    }

    @Test
    fun listsOwnLocationsByNameAndCompanyLocationsOnTheirTab() {
        val activity = Robolectric.buildActivity(LocationsOverviewActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.locationsTabLayout)
        // Both conditions are polled together because the tabs and the list data can arrive
        // separately.
        backend.await { tabs.tabCount == 2 && names(activity, 0).isNotEmpty() }
        assertEquals(listOf("My locations", "Company locations"), (0 until 2).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(listOf("Gym", "Home"), names(activity, 0))

        // Switching pages lets the second tab's list be shown. The poll below allows its rows to
        // appear later.
        activity.findViewById<ViewPager>(R.id.locationsViewPager).currentItem = 1
        backend.await { names(activity, 1) == listOf("Warehouse") }
    }
}
