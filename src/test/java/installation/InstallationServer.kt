package installation

import standin.idleUntil
import android.app.Application
import standin.startStandIn
import androidx.lifecycle.LiveData
import app.api.repository.ApiRepository
import app.api.repository.ApiRepositoryImpl
import app.api.tool.ToolApi
import app.api2.DictionaryService
import app.api.tool.ToolApiImpl
import app.api3.ApiClientFactory
import app.errorreport.ApiExceptionFormatter
import app.errorreport.ApiExceptionFormatterImpl
import app.errorreporting.ReportBuilder
import app.errorreporting.ReportBuilderImpl
import app.modules2.ServiceEndpoints
import app.network.MockResponseInterceptor
import app.network.NonJsonResponseInterceptor
import app.network.UserCodeInterceptor
import api.DeviceService
import api.DeviceServiceImpl
import app.access.UserAccess
import app.access.UserAccessImpl
import app.actions.ActionChecker
import app.actions.ApiActionChecker
import device.info.DeviceInfo
import okhttp3.logging.HttpLoggingInterceptor
import app.analytics.FirebaseAnalyticsSink
import app.di.AppModule
import app.di.KoinRegistry
import app.impersonation.Impersonation
import app.impersonation.ImpersonationDelegate
import app.session.Session
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import standin.standInService
import standin.standInSession
import stubs.server.FleetServer
import java.nio.file.Files

/**
 * The installation jobs' back end as the app wires it (session with the user's server, the userCode and
 * reply interceptors, the app's Gson, the Retrofit services behind their repositories, the program's AppModule
 * and view-model registry, and what its [screens] inject), against the stand-in server on a free port, answering
 * [calls] (`"<Service>.asmx/<Method>": <d>`).
 */
class InstallationServer(calls: String, screens: InstallationServer.() -> org.koin.core.module.Module = { module { } }) {
    val server: FleetServer

    init {
        val data = Files.createTempFile("installation", ".json")
        Files.writeString(data, """{"server":{"url":null},"users":[{"login":"i@example.test","password":"p",
            "userCode":"UC-14","userInfo":{"UserId":14}}],"calls":{$calls},"records":{}}""")
        server = startStandIn(data)
        val application = RuntimeEnvironment.getApplication() as Application
        loadKoinModules(listOf(AppModule.getModule(), KoinRegistry.locator.getViewModelModule(), module {
                single<Session> { standInSession(get(), server, "UC-14") }
                single<app.api2.ToolApi> { standInService(get(), server, app.api2.ToolApi::class.java) }
                factory<ToolApi> { ToolApiImpl(get()) }
                single<DictionaryService> { standInService(get(), server, DictionaryService::class.java) }
                factory<ApiRepository> { ApiRepositoryImpl(get(), get()) }
                single<app.api2.DeviceService> { standInService(get(), server, app.api2.DeviceService::class.java) }
                single { UserCodeInterceptor(get()) }
                single { NonJsonResponseInterceptor(ServiceEndpoints.getDownloadPaths()) }
                single { MockResponseInterceptor(get(), get()) }
                single<ReportBuilder> { ReportBuilderImpl(get(), DeviceInfo(get())) }
                single<ApiExceptionFormatter> { ApiExceptionFormatterImpl() }
                single { ApiClientFactory(get(), HttpLoggingInterceptor(), get(), get(), get(), get(), get(), get()) }
                factory<DeviceService> { DeviceServiceImpl(get(), get(), get()) }
                factory<UserAccess> { UserAccessImpl(get()) }
                factory<Impersonation> { ImpersonationDelegate(get()) }
                single { FirebaseAnalyticsSink(get()) }
                factory<ActionChecker> { ApiActionChecker(get()) }
                single<datasource.DataSource> { datasource.DataSourceImpl(standInService(get(), server, app.api2.FileApi::class.java), get()) }
            }, screens()))
    }

    fun stop() {
        server.stop()
        stopKoin()
    }

    /** Runs the main looper until [done] holds for the live data's value (the call runs on an io thread). */
    fun <T> await(data: LiveData<T>, done: (T?) -> Boolean = { it != null }): T? {
        until { done(data.value) }
        return data.value
    }

    /** Runs the main looper until [done] holds. */
    fun until(done: () -> Boolean) {
        idleUntil(10) { done().takeIf { it } }
    }

    fun sent(call: String) = server.requests().single { it.contains(".asmx/$call ") }
}
