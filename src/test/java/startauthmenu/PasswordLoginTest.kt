package startauthmenu

import standin.idleUntil
import android.app.Application
import app.api2.AuthenticationApi
import app.access.UserAccess
import app.access.UserAccessImpl
import app.api3.ApiClientFactory
import app.auth3.AuthRepository
import app.auth3.AuthRepositoryImpl
import app.errorreport.ApiExceptionFormatter
import app.errorreport.ApiExceptionFormatterImpl
import app.errorreporting.CrashReporter
import app.errorreporting.CrashlyticsReporter
import app.errorreporting.ReportBuilder
import app.errorreporting.ReportBuilderImpl
import app.fleet2.IdentityProvider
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
import device.info.DeviceInfo
import okhttp3.logging.HttpLoggingInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
import login2.LoginViewModel
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/**
 * Password login (job A3) through the app's session, API client and auth repository, wired as
 * NetworkModule and AppModules wire them, against the stand-in server on the app's own login host.
 */
@RunWith(RobolectricTestRunner::class)
class PasswordLoginTest {

    companion object {
        // The JVM reads its hosts file name once, at the first name look-up.
        // Surefire names the file (pom.xml), as other test classes may look a name up first.
        private val hostsFile: Path = (System.getProperty("jdk.net.hosts.file")?.let { Paths.get(it) }
            ?: Files.createTempFile("fleet-hosts", ".txt")).also {
            System.setProperty("jdk.net.hosts.file", it.toString())
            System.setProperty("javax.net.ssl.trustStore", "stubs/server/fleet-server.p12")
            System.setProperty("javax.net.ssl.trustStorePassword", FleetServer.STORE_PASSWORD)
        }
    }

    private lateinit var server: FleetServer
    private lateinit var session: Session
    private lateinit var auth: AuthRepository

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        val app = RuntimeEnvironment.getApplication() as Application
        loadKoinModules(listOf(module {
                single<SecureStorage> { AesEncryptedStorage(get()) }
                single<SessionStore> { EncryptedSessionStore(get()) }
                single<Session> { LoginSessionManager(get(), get()) }
                single { UserCodeInterceptor(get()) }
                single { NonJsonResponseInterceptor(ServiceEndpoints.getDownloadPaths()) }
                single { MockResponseInterceptor(get(), get()) }
                single<CrashReporter> { CrashlyticsReporter(get()) }
                single<ReportBuilder> { ReportBuilderImpl(get(), DeviceInfo(get())) }
                single<ApiExceptionFormatter> { ApiExceptionFormatterImpl() }
                single { ApiClientFactory(get(), HttpLoggingInterceptor(), get(), get(), get(), get(), get(), get()) }
                single<AuthenticationApi> { get<ApiClientFactory>().getServiceByName(get<Session>().getBaseUrl(), AuthenticationApi::class.java) }
                factory<AuthRepository> { AuthRepositoryImpl(get(), get(), get()) }
                factory<UserAccess> { UserAccessImpl(get()) }
            }))
        session = get(Session::class.java)
        auth = get(AuthRepository::class.java)
        val loginHost = URI(session.getBaseUrl()).host
        FleetServer.writeHostsFile(hostsFile, listOf(loginHost))
        server = FleetServer.start(Paths.get("stubs/server/fleet-data.json"), 443, null, listOf(loginHost))
    }

    @After
    fun tearDown() {
        stopKoin()
        if (::server.isInitialized) server.stop()
    }

    @Test
    fun rightPasswordLogsInToTheUsersServerAndKeepsItsModules() {
        val servers = auth.fetchServersByCredentials("driver@example.test", "secret1").blockingGet()
        assertEquals(1, servers.size)

        val info = auth.login("driver@example.test", "secret1", servers[0]).blockingGet()

        assertEquals("UC-1001", info.userCode)
        assertTrue(info.modules.contains("MyCar"))
        assertTrue(info.userRights.contains("WorkOrderModule"))
        assertTrue(auth.isLoggedIn)
        assertEquals("UC-1001", session.getCurrentServerUserCode())
        assertEquals("Demo Haulage", session.getLoginInfo()?.company?.name)
        assertTrue(server.requests().any { it.contains("Authentication.asmx/Login") && it.contains("secret1") })
    }

    @Test
    fun wrongPasswordFindsNoServerAndTheLoginOnlyLookupMarksAPasswordUser() {
        val servers = auth.fetchServersByCredentials("driver@example.test", "wrong").blockingGet()
        assertTrue(servers.isEmpty())

        // LoginViewModel then asks by login alone; a password (infobric) server there ends in its
        // server error, not in a login.
        val byLogin = auth.getServersForLogin("driver@example.test").blockingGet()
        assertEquals(IdentityProvider.infobric, byLogin.single().authenticationType)
        assertFalse(auth.isLoggedIn)
        assertFalse(server.requests().any { it.contains("Authentication.asmx/Login ") })
    }

    @Test
    fun activationLinkTokenLogsInOnTheLinksServer() {
        val info = auth.loginByToken(server.url(), "driver@example.test", "ACT-1001").blockingGet()

        assertEquals("UC-1001", info.userCode)
        assertEquals(server.url(), session.getCurrentServerUrl())
        assertEquals("UC-1001", session.getCurrentServerUserCode())
        assertTrue(auth.isLoggedIn)
    }

    @Test
    fun passwordResetAsksTheUsersServerToSendTheMail() {
        val servers = auth.getServers("driver@example.test").blockingGet()

        assertTrue(auth.checkUserExists("driver@example.test", servers.single().systemUrl!!).blockingGet())
        assertTrue(server.requests().any { it.contains("CreatePasswordResetEmail") && it.contains("driver@example.test") })
        assertFalse(auth.isLoggedIn)
    }

    @Test
    fun loginScreenRefusesAWrongPasswordWithItsServerErrorAndAsksForAMissingOne() {
        val viewModel = LoginViewModel()
        val seen = mutableListOf<String>()
        viewModel.serverErrorEvent.observeForever { seen += "serverError" }
        viewModel.emptyPasswordEvent.observeForever { seen += "emptyPassword" }
        viewModel.loginSuccessEvent.observeForever { seen += "loggedIn" }

        viewModel.setLogin("driver@example.test")
        viewModel.onLoginSubmitted()
        viewModel.setPassword("wrong")
        viewModel.onLoginSubmitted()
        idleUntil(20) { ("serverError" in seen).takeIf { it } }

        assertEquals(listOf("emptyPassword", "serverError"), seen)
        assertEquals(false, viewModel.loginLoading.value)
        assertFalse(auth.isLoggedIn)
    }
}
