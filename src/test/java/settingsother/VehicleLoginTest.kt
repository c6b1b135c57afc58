package settingsother

import standin.startLoginHost
import android.app.Application
import app.access.UserAccess
import app.access.UserAccessImpl
import app.api2.MachineApi
import app.api2.UserApi
import app.api3.ApiClientFactory
import app.device2.DeviceViewModel
import app.errorreport.ApiExceptionFormatter
import app.errorreport.ApiExceptionFormatterImpl
import app.errorreporting.CrashReporter
import app.errorreporting.CrashlyticsReporter
import app.errorreporting.ReportBuilder
import app.errorreporting.ReportBuilderImpl
import app.modules2.ServiceEndpoints
import app.network.MockResponseInterceptor
import app.network.NonJsonResponseInterceptor
import app.network.UserCodeInterceptor
import app.trip.TripApi
import app.trip.UserRepositoryImpl
import device.info.DeviceInfo
import okhttp3.logging.HttpLoggingInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.idleUntil
import standin.standInService
import standin.standInSession
import standin.startStandIn
import stubs.server.FleetServer
import java.nio.file.Files
import standin.selectStandIn

/**
 * Vehicle login as driver (job E3) through VehicleLoginFragment's view model, with the user's session,
 * User.asmx and Machine.asmx on the stand-in: the driven vehicle, a search by registration number, set as
 * driver, log out.
 */
@RunWith(RobolectricTestRunner::class)
class VehicleLoginTest {
    private lateinit var server: FleetServer

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
    }

    @Test
    fun searchedVehicleIsConfirmedThenTheDriverIsSetAndLogsOut() {
        val data = Files.createTempFile("vehicle-login", ".json")
        Files.writeString(data, """{"server":{"url":null},"users":[{"login":"d@example.test","password":"p","userCode":"UC-7",
            "userInfo":{"UserId":7},"settings":{"Machine":{"MachineId":1,"MachineDescription":"Truck 1","RegistrationNumber":"ABC123"}}}],
            "calls":{"Machine.asmx/GetMachineForDriverSelection":{"MachineId":2,"MachineDescription":"Van 2","RegistrationNumber":"XYZ789"},
            "User.asmx/SetAsDriverForVehicle":true},"records":{}}""")
        server = startLoginHost(data.toString())
        selectStandIn(server, "UC-7")
        val viewModel = DeviceViewModel()

        viewModel.refreshScreen()
        val state = idleUntil(10) { viewModel.screenState.value }
        assertTrue(state.isLoggedIn)
        assertEquals("Truck 1, ABC123", state.machineRepresentation)

        viewModel.searchMachine("XYZ789")
        val confirmation = idleUntil(10) { viewModel.machineInfoEvent.value }
        assertEquals("Van 2, XYZ789", confirmation.machineRepresentation)
        assertTrue(server.requests().any { it.contains("GetMachineForDriverSelection") && it.contains("XYZ789") })

        viewModel.setAsDriver(confirmation.machine)
        assertEquals(2, idleUntil(10) { viewModel.openDeviceEvent.value }.machineId)
        assertTrue(server.requests().any { it.contains("SetAsDriverForVehicle") && it.contains("\"machineId\":2") })

        // The logout button asks to confirm logging out of the driven vehicle; confirming sends machine -1.
        viewModel.editMachine()
        assertEquals(1, viewModel.openMachineEvent.value?.machineId)
        var loggedOut = false
        viewModel.logoutSuccessEvent.observeForever { loggedOut = true }
        viewModel.logout()
        idleUntil(10) { loggedOut.takeIf { it } }
        assertTrue(server.requests().any { it.contains("SetAsDriverForVehicle") && it.contains("\"machineId\":-1") })
    }
}
