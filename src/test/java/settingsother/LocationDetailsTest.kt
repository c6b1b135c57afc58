package settingsother

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.api2.LocationService
import app.di.AppModule
import app.errorhandling.ErrorHandler
import app.impersonation.Impersonation
import app.location.LocationDetailsIntents
import app.location2.LocationViewHolder
import app.locations.LocationsFilter
import app.locations.LocationsSorter
import app.map.editor.MapMarkerEditor
import app.remote.ApiService
import app.remote.ApiServiceImpl
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.other.locations.locationdetails.LocationDetailsActivity
import com.tortevio.unified.mvvm.other.locations.locationdetails.LocationDetailsLocationNameFragment
import com.tortevio.unified.mvvm.other.locations.locationslist.LocationsListFragment
import com.tortevio.unified.mvvm.other.locations.locationsoverview.LocationsOverviewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.standInService
import vallevel.location.LocationEditViewModel

/**
 * A location tapped in the locations list opens its details for editing, with its name and intention; a
 * changed name enables saving; a confirmed delete removes it on the server, and the list reloads on result 14.
 */
@RunWith(RobolectricTestRunner::class)
class LocationDetailsTest {

    private val backend = SettingsServer(
        """"Location.asmx/DeleteLocation":true,"Location.asmx/GetUserLocations":[{"LocationId":7,"Name":"Home","Intention":"Private",
            "IsCompanyLocation":false,"Type":3,"Center":{"Latitude":59.91,"Longitude":10.75},"Points":[{"Latitude":59.9,"Longitude":10.74},
            {"Latitude":59.92,"Longitude":10.74},{"Latitude":59.92,"Longitude":10.76}]}]"""
    )

    @After
    fun stop() = backend.stop()

    /** The locations list's one location, tapped: the overview and the details it asks for. */
    private fun tappedLocation(): Pair<LocationsOverviewActivity, Intent> {
        val overview = Robolectric.buildActivity(LocationsOverviewActivity::class.java).setup().get()
        val tab = overview.supportFragmentManager.fragments.filterIsInstance<LocationsListFragment>()[0]
        val list = tab.requireView().findViewById<RecyclerView>(ViewIds.locationsListRecyclerView)
        backend.await { list.measure(0, 0); list.layout(0, 0, 1000, 2000); list.childCount == 1 }
        (list.findViewHolderForAdapterPosition(0) as LocationViewHolder).cellLayout.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return overview to shadowOf(overview).nextStartedActivityForResult.intent
    }

    @Test
    fun tappedLocationOpensForEditingAndAConfirmedDeleteRemovesIt() {
        val (overview, opened) = tappedLocation()
        assertEquals(LocationDetailsActivity::class.java.name, opened.component?.className)

        // The details screen's view model, as LocationDetailsFragment starts it; its map (Google Maps,
        // which can't run here) never becomes ready.
        val details = GlobalContext.get().get<LocationEditViewModel>()
        details.setMap(MapMarkerEditor(overview))
        details.applyInitialState(LocationDetailsIntents.getInputDataContainer(opened))
        details.initializeScreen()
        assertEquals(listOf("Home", "Home", "Private"), listOf(details.titleText.value, details.locationName.value, details.intentionText.value))
        assertEquals(listOf(false, true), listOf(details.confirmEnabled.value, details.showInvalidAction.value))
        details.setLocationName("Cabin")
        assertEquals(true, details.confirmEnabled.value)

        // Delete: the id to confirm, then the confirmed delete
        details.requestVehicleId()
        assertEquals(7, details.vehicleIdRequested.value)
        details.deleteVehicle(7)
        backend.await { details.notifyPreviousScreen.value != null }
        assertEquals(7, details.notifyPreviousScreen.value!!.locationId)
        assertEquals(listOf(true), backend.sent("Location.asmx/DeleteLocation").map { it.contains("\"locationId\":7") })

        // The details screen hands result 14 back; the list loads its locations again
        shadowOf(overview).receiveResult(opened, 14, Intent())
        backend.await { backend.sent("Location.asmx/GetUserLocations").size == 2 }
    }

    @Test
    fun aTurnedDeviceShowsTheDetailsFieldsOnce() {
        val opened = tappedLocation().second
        val details = Robolectric.buildActivity(LocationDetailsActivity::class.java, opened).setup().recreate().get() // a rotation
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, details.supportFragmentManager.fragments.count { it is LocationDetailsLocationNameFragment })
    }
}
