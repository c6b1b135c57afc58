package vehiclecontrol

import app.vehiclecontrol.VehicleControlViewModel
import app.vehiclecontrol2.VehicleServicesViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A refused call (a session with a user code the server doesn't know) reaches the screens as an error, with no rows. */
@RunWith(RobolectricTestRunner::class)
class ErrorPathTest {
    private lateinit var backend: VehicleControlServer

    @Before fun start() { backend = VehicleControlServer(code = "UC-9999") }
    @After fun stop() = backend.stop()

    @Test
    fun aRefusedOverviewOrServiceListShowsAnErrorAndNoRows() {
        val overview = VehicleControlViewModel()
        overview.refresh()
        backend.await(overview.errorEvent)
        assertNull(overview.overviewItems.value)

        val services = VehicleServicesViewModel()
        services.refresh()
        backend.await(services.errorEvent)
        assertNull(services.servicesState.value)
        assertEquals(false, services.loadingState.value)
    }
}
