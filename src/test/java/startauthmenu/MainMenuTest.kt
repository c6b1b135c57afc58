package startauthmenu

import android.app.Application
import app.access.UserAccess
import app.access.UserAccessImpl
import app.api2.AuthenticationApi
import app.api2.UserApi
import app.api3.ApiClientFactory
import app.auth3.AuthRepository
import app.auth3.AuthRepositoryImpl
import app.dashboard.DashboardViewModel
import app.di.AppModule
import app.errorreport.ApiExceptionFormatter
import app.errorreport.ApiExceptionFormatterImpl
import app.errorreporting.ReportBuilder
import app.errorreporting.ReportBuilderImpl
import app.fleet2.MenuItem2
import app.impersonation.Impersonation
import app.impersonation.ImpersonationDelegate
import app.modules2.ServiceEndpoints
import app.network.MockResponseInterceptor
import app.network.NonJsonResponseInterceptor
import app.network.UserCodeInterceptor
import app.session.AesEncryptedStorage
import app.session.EncryptedSessionStore
import app.session.LoginSessionManager
import app.session.SecureStorage
import app.session.Session
import app.session.SessionStore
import app.support.intercom.SupportChat
import app.trip.TripApi
import app.trip.UserRepositoryImpl
import device.info.DeviceInfo
import okhttp3.logging.HttpLoggingInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.server.FleetServer
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/**
 * The main menu (job B1) after a password login against the stand-in: the grid holds the modules of
 * the login reply, and each tile opens its own module. The app's own services come from
 * AppModule; the session, API client and repositories are wired as NetworkModule and AppModules
 * wire them (those modules are not in the build yet).
 */
@RunWith(RobolectricTestRunner::class)
class MainMenuTest {

    companion object {
        private val hostsFile: Path = (System.getProperty("jdk.net.hosts.file")?.let { Paths.get(it) }
            ?: Files.createTempFile("fleet-hosts", ".txt")).also {
            System.setProperty("jdk.net.hosts.file", it.toString())
            System.setProperty("javax.net.ssl.trustStore", "stubs/server/fleet-server.p12")
            System.setProperty("javax.net.ssl.trustStorePassword", FleetServer.STORE_PASSWORD)
        }
    }

    private lateinit var server: FleetServer

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        val app = RuntimeEnvironment.getApplication() as Application
        loadKoinModules(listOf(AppModule.getModule(), module {
                single<SecureStorage> { AesEncryptedStorage(get()) }
                single<SessionStore> { EncryptedSessionStore(get()) }
                single<Session> { LoginSessionManager(get(), get()) }
                single { UserCodeInterceptor(get()) }
                single { NonJsonResponseInterceptor(ServiceEndpoints.getDownloadPaths()) }
                single { MockResponseInterceptor(get(), get()) }
                single<ReportBuilder> { ReportBuilderImpl(get(), DeviceInfo(get())) }
                single<ApiExceptionFormatter> { ApiExceptionFormatterImpl() }
                single { ApiClientFactory(get(), HttpLoggingInterceptor(), get(), get(), get(), get(), get(), get()) }
                single<AuthenticationApi> { get<ApiClientFactory>().getServiceByName(get<Session>().getBaseUrl(), AuthenticationApi::class.java) }
                factory<UserApi> { get<ApiClientFactory>().getService(UserApi::class.java) }
                factory<AuthRepository> { AuthRepositoryImpl(get(), get(), get()) }
                factory<UserAccess> { UserAccessImpl(get()) }
                factory<TripApi> { UserRepositoryImpl(get(), get(), get()) }
                factory<Impersonation> { ImpersonationDelegate(get()) }
            }))
        // As ApplicationObserver does at start.
        get<SupportChat>(SupportChat::class.java).initialize(app)
        val loginHost = URI(get<Session>(Session::class.java).getBaseUrl()).host
        FleetServer.writeHostsFile(hostsFile, listOf(loginHost))
        server = FleetServer.start(Paths.get("stubs/server/fleet-data.json"), 443, null, listOf(loginHost))
    }

    @After
    fun tearDown() {
        stopKoin()
        if (::server.isInitialized) server.stop()
    }

    @Test
    fun gridShowsTheUsersModulesAndEachTileOpensItsOwnModule() {
        val auth = get<AuthRepository>(AuthRepository::class.java)
        val server1 = auth.fetchServersByCredentials("driver@example.test", "secret1").blockingGet().single()
        auth.login("driver@example.test", "secret1", server1).blockingGet()

        val viewModel = DashboardViewModel()
        val opened = mutableListOf<String>()
        viewModel.getMyCarEvent().observeForever { opened += "myCar" }
        viewModel.getVehicleControlEvent().observeForever { opened += "vehicleControl" }
        viewModel.getRentalEvent().observeForever { opened += "rental" }
        viewModel.getMyTripsEvent().observeForever { opened += "myTrips" }
        viewModel.getWorkOrderEvent().observeForever { opened += "workOrder" }
        viewModel.getDailyCheckEvent().observeForever { opened += "dailyCheck" }
        viewModel.startSession()

        val tiles = viewModel.getModuleItems().value!!.associateBy { it.moduleType }
        for (type in listOf(MenuItem2.myCar, MenuItem2.vehicleControl, MenuItem2.rental, MenuItem2.myTrips, MenuItem2.workOrder, MenuItem2.dailyCheck)) {
            viewModel.openModuleItem(tiles.getValue(type))
        }

        assertEquals(listOf("myCar", "vehicleControl", "rental", "myTrips", "workOrder", "dailyCheck"), opened)
    }
}
