package commonscreens

import android.os.Looper
import app.di.ViewModelFactoryH3
import app.geocode.GeocoderClient
import app.geocode.GoogleAddressManager
import com.google.android.gms.maps.model.LatLng
import location.LocationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import selectlocation.SelectLocationInputDataContainer
import selectlocation.SelectLocationOutputDataContainer
import selectlocation.SelectLocationViewModel

/**
 * K3: the location picker keeps the typed address, follows a tap on the map, and returns the
 * tapped point (or none once cleared) with the address.
 */
@RunWith(RobolectricTestRunner::class)
class PickLocationTest {

    @Before
    fun startDi() {
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(module {
                single<GeocoderClient> { GoogleAddressManager(get()) }
                single { LocationProvider(get()) }
                viewModel { params -> ViewModelFactoryH3(this, params) }
            })
        }
    }

    @After
    fun stopDi() = stopKoin()

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun tappedPointComesBackWithTheTypedAddress() {
        val viewModel = GlobalContext.get().get<SelectLocationViewModel>()
        var missing = 0
        viewModel.getMissingAddressEvent().observeForever { missing++ }
        viewModel.applyInput(SelectLocationInputDataContainer(null, null, null, "Accident"))
        viewModel.initializeSelection()
        assertEquals(1, missing)

        viewModel.onAddressChanged("Storgata 1, Oslo")
        viewModel.onMapTapped(LatLng(59.913, 10.739))
        assertEquals(true, viewModel.getIsLoading().value)
        // The device geocoder finds no address here: the lookup ends and the typed address stays.
        waitFor { viewModel.getIsLoading().value == false }
        assertEquals("Storgata 1, Oslo", viewModel.getAddressText().value)
        assertEquals(false, viewModel.getHasNoLocation().value)

        val results = mutableListOf<SelectLocationOutputDataContainer>()
        viewModel.getResultEvent().observeForever { results += it }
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
}
