/*
 * Tests the location picker at two levels. The first test takes SelectLocationViewModel from Koin
 * and drives it through its event methods. The second starts SelectLocationActivity with input
 * packed by SelectLocationContract and reads the result it finishes with. Results are compared as
 * whole SelectLocationOutputDataContainer values, so both the address and the point must match.
 * stopDi stops Koin after each test.
 */
package commonscreens

import standin.idleUntil
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.selectlocation.SelectLocationActivity
import org.robolectric.Robolectric
import selectlocation.SelectLocationContract
import settingsother.screenModule
import app.di.ViewModelFactoryH3
import app.geocode.GeocoderClient
import app.geocode.GoogleAddressManager
import com.google.android.gms.maps.model.LatLng
import location.LocationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import selectlocation.SelectLocationInputDataContainer
import selectlocation.SelectLocationOutputDataContainer
import selectlocation.SelectLocationViewModel

/**
 * The location picker keeps the typed address, follows a tap on the map, and returns the
 * tapped point (or none once cleared) with the address.
 */
@RunWith(RobolectricTestRunner::class)
class PickLocationTest {

    @After
    fun stopDi() = stopKoin()

    private fun waitFor(check: () -> Boolean) {
        // A false check is turned into null, the value idleUntil keeps waiting on; 5 is passed as
        // its limit.
        idleUntil(5) { check().takeIf { it } }
    }

    @Test
    fun tappedPointComesBackWithTheTypedAddress() {
        val viewModel = GlobalContext.get().get<SelectLocationViewModel>()
        var missing = 0
        viewModel.getMissingAddressEvent().observeForever { missing++ }
        // The input has no address and no point, only the label "Accident", so initializeSelection
        // must fire the missing-address event exactly once.
        viewModel.applyInput(SelectLocationInputDataContainer(null, null, null, "Accident"))
        viewModel.initializeSelection()
        assertEquals(1, missing)

        viewModel.onAddressChanged("Storgata 1, Oslo")
        // A map tap starts an address lookup, which is why loading reads true straight afterwards.
        viewModel.onMapTapped(LatLng(59.913, 10.739))
        assertEquals(true, viewModel.getIsLoading().value)
        // The device geocoder finds no address here: the lookup ends and the typed address stays.
        waitFor { viewModel.getIsLoading().value == false }
        assertEquals("Storgata 1, Oslo", viewModel.getAddressText().value)
        // hasNoLocation stays false because the tapped point is kept even though no address was
        // found for it.
        assertEquals(false, viewModel.getHasNoLocation().value)

        val results = mutableListOf<SelectLocationOutputDataContainer>()
        viewModel.getResultEvent().observeForever { results += it }
        // Confirm, clear, confirm: the second result keeps the address but drops the point, so
        // clearing removes only the location.
        viewModel.onConfirmClicked()
        viewModel.onClearLocation()
        viewModel.onConfirmClicked()

        assertEquals(
            listOf(
                SelectLocationOutputDataContainer("Storgata 1, Oslo", LatLng(59.913, 10.739)),
                SelectLocationOutputDataContainer("Storgata 1, Oslo", null),
            ),
            results,
        )
    }

    @Test
    fun pickerScreenShowsTheGivenPlaceAndConfirmingReturnsIt() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectLocationActivity::class.java)
        // The input carries both an address and a point, so the screen opens with the address
        // filled in, the confirm button shown and the locate button gone.
        SelectLocationContract.putInput(intent, SelectLocationInputDataContainer("Storgata 1, Oslo", LatLng(59.913, 10.739), null, "Accident"))
        val activity = Robolectric.buildActivity(SelectLocationActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Storgata 1, Oslo", activity.findViewById<EditText>(ViewIds.addressEditText).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<Button>(ViewIds.confirmButton).visibility)
        assertEquals(View.GONE, activity.findViewById<ImageButton>(ViewIds.locateButton).visibility)

        activity.findViewById<Button>(ViewIds.confirmButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The result code is compared with the literal 2000, and the output is parsed back through
        // the same contract that packed the input.
        assertEquals(2000, shadowOf(activity).resultCode)
        assertEquals(
            SelectLocationOutputDataContainer("Storgata 1, Oslo", LatLng(59.913, 10.739)),
            SelectLocationContract.parseOutput(shadowOf(activity).resultIntent),
        )
        assertTrue(activity.isFinishing)
    }
}
