package settingsother

import standin.idleUntil
import android.app.Application
import standin.startStandIn
import app.api2.UserApi
import app.api3.ApiClientFactory
import app.di.KoinRegistry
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
import app.session.Session
import app.trip.TripApi
import app.trip.UserRepositoryImpl
import device.info.DeviceInfo
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import standin.standInService
import standin.standInSession
import stubs.server.FleetServer
import java.nio.file.Files

/**
 * The settings jobs' back end as the app wires it (the user's session on the stand-in server, the
 * userCode and reply interceptors, User.asmx behind UserRepositoryImpl), answering [calls]
 * (`"User.asmx/<Method>": <d>`), with the app's view-model definitions (KoinRegistry) and the screen's
 * services [definitions].
 */
class SettingsServer(calls: String, definitions: Module) {
    val server: FleetServer

    init {
        val data = Files.createTempFile("settings", ".json")
        Files.writeString(data, """{"server":{"url":null},"users":[{"login":"s@example.test","password":"p",
            "userCode":"UC-9","userInfo":{"UserId":9}}],"calls":{$calls},"records":{}}""")
        server = startStandIn(data)
        loadKoinModules(listOf(screenModule(), KoinRegistry.locator.getViewModelModule(), definitions, module {
                single { this@SettingsServer }
                single<Session> { standInSession(get(), server, "UC-9") }
                single { standInService(get(), server, UserApi::class.java) }
                single { UserCodeInterceptor(get()) }
                single { NonJsonResponseInterceptor(ServiceEndpoints.getDownloadPaths()) }
                single { MockResponseInterceptor(get(), get()) }
                single<CrashReporter> { CrashlyticsReporter(get()) }
                single<ReportBuilder> { ReportBuilderImpl(get(), DeviceInfo(get())) }
                single<ApiExceptionFormatter> { ApiExceptionFormatterImpl() }
                single { ApiClientFactory(get(), HttpLoggingInterceptor(), get(), get(), get(), get(), get(), get()) }
                factory<TripApi> { UserRepositoryImpl(get(), get(), get()) }
            }))
    }

    fun stop() {
        server.stop()
        stopKoin()
    }

    /** Runs the main looper until [done] holds (the calls run on io threads). */
    fun await(done: () -> Boolean) {
        idleUntil(10) { done().takeIf { it } }
    }

    fun sent(call: String) = server.requests().filter { it.contains("$call ") || it.contains("$call?") }
}
