package expensesrentalcheck

import android.app.Application
import app.api2.RentalApi
import app.fensafen.FensaFenSearchViewModel
import app.fleet.report.OfficeInfo
import app.fleet2.ReturnStatus
import app.json.GsonFactory
import app.rental2.RentalRepository
import app.rental2.RentalRepositoryImpl
import app.search.OfficeFilter
import app.search.VehicleFilter
import app.session.Session
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rental.machines.BrabeVikViewModel
import standin.standInService
import standin.standInSession
import stubs.server.FleetServer

/** R1, R2: choosing a rental office from the server's list; its ready and returned vehicles, searched. */
@RunWith(RobolectricTestRunner::class)
class RentalTest {
    private lateinit var server: FleetServer

    @Before
    fun start() {
        server = startStandIn()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication() as Application)
            modules(module {
                single<Session> { standInSession(get(), server, "UC-1001") }
                single<RentalApi> { standInService(get(), server, RentalApi::class.java) }
                factory<RentalRepository> { RentalRepositoryImpl(get()) }
                factory { OfficeFilter() }
                factory { VehicleFilter() }
            })
        }
    }

    @After
    fun stop() {
        stopKoin()
        server.stop()
    }

    @Test
    fun anOfficeIsFoundBySearchAndChosen() {
        val viewModel = FensaFenSearchViewModel()
        viewModel.start()
        val offices = await { viewModel.optionItems.value }
        assertEquals(listOf("Harbour office", "Airport office"), offices.map { it.text })

        viewModel.onSearchChanged("air")
        val found = viewModel.optionItems.value!!
        assertEquals(listOf("Airport office"), found.map { it.text })
        viewModel.onOptionClick(found.single())
        assertEquals(62, viewModel.selectedOffice.value!!.officeId)
    }

    @Test
    fun theOfficesReadyAndReturnedVehiclesAreListedAndSearched() {
        val office = GsonFactory().create().fromJson("{\"OfficeId\":61,\"Name\":\"Harbour office\"}", OfficeInfo::class.java)
        val ready = BrabeVikViewModel()
        ready.initialize(office, ReturnStatus.ready.value)
        ready.reloadVehicles()
        val readyVehicles = await { ready.vehiclesData.value }.vehiclesList
        assertEquals(listOf("RNT011", "RNT012"), readyVehicles.map { it.registrationNumber })
        ready.setSearchQuery("012")
        assertEquals(listOf("RNT012"), ready.vehiclesData.value!!.vehiclesList.map { it.registrationNumber })

        val returned = BrabeVikViewModel()
        returned.initialize(office, ReturnStatus.returned.value)
        returned.reloadVehicles()
        val returnedVehicles = await { returned.vehiclesData.value }.vehiclesList
        assertEquals(listOf("RNT014"), returnedVehicles.map { it.registrationNumber })
        assertEquals(412.0, returnedVehicles.single().distanceKm!!, 0.0)
    }
}
