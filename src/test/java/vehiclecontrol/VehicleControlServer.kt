package vehiclecontrol

import standin.idleUntil
import android.app.Application
import standin.startStandIn
import androidx.lifecycle.LiveData
import app.api2.VehicleControlApi
import app.di.BookingVehicleFlowSourceFactory
import app.di.BookingVehicleListSourceFactory
import app.di.DelegatingBookingRepositoryFactory
import app.di.DependentDefinitionFactoryI
import app.di.FactoryDefinitionW1
import app.di.FactoryDefinitionX1
import app.di.FactoryDefinitionY1
import app.di.SetupVehicleFlowSourceFactory
import app.di.SortingBookingRepositoryFactory
import app.di.VehicleUseCaseNames
import app.machines4.MachineFilters
import app.session.Session
import app.vehicle.api.VehicleApi
import app.vehicle.api.VehicleApiImpl
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import standin.standInService
import standin.standInSession
import stubs.server.FleetServer

/**
 * The vehicle-control jobs' back end as the app wires it (session with the user's server, userCode
 * and reply interceptors of NetworkModule, the app's Gson, VehicleControlApi behind VehicleApiImpl, the part's Koin
 * definitions), against the stand-in server started on a free port.
 */
class VehicleControlServer(code: String = "UC-1001") {
    val server: FleetServer

    init {
        server = startStandIn()
        val app = RuntimeEnvironment.getApplication() as Application
        loadKoinModules(listOf(module {
                single<Session> { standInSession(get(), server, code) }
                single<VehicleControlApi> { standInService(get(), server, VehicleControlApi::class.java) }
                factory<VehicleApi> { VehicleApiImpl(get()) }
                factory { MachineFilters() }
                factory(definition = DependentDefinitionFactoryI)
                factory(definition = FactoryDefinitionW1())
                factory(definition = FactoryDefinitionX1())
                factory(definition = FactoryDefinitionY1())
                factory(named(VehicleUseCaseNames.bookingsOpenedUseCaseName), definition = DelegatingBookingRepositoryFactory)
                factory(named(VehicleUseCaseNames.bookingsHistoryUseCaseName), definition = SortingBookingRepositoryFactory)
                factory(named(VehicleUseCaseNames.machinesListBookServiceUseCaseName), definition = BookingVehicleFlowSourceFactory)
                factory(named(VehicleUseCaseNames.machinesListBookInspectionUseCaseName), definition = BookingVehicleListSourceFactory)
                factory(named(VehicleUseCaseNames.machinesListSetupServiceUseCaseName), definition = SetupVehicleFlowSourceFactory)
            }))
    }

    fun stop() {
        server.stop()
        stopKoin()
    }

    /** Runs the main looper until the live data holds a value (the call runs on an io thread). */
    fun <T : Any> await(data: LiveData<T>): T = idleUntil { data.value }

    /** Runs the main looper until [done] holds. */
    fun until(done: () -> Boolean) {
        idleUntil { done().takeIf { it } }
    }

    /** Waits for the stand-in to log a request that holds every given text, and returns it. */
    fun awaitRequest(vararg texts: String): String =
        idleUntil { server.requests().firstOrNull { r -> texts.all { r.contains(it) } } }
}
