/*
 * Wires the dependency graph that the journal tests resolve their view models and screens from.
 * start launches the server, then loads the app's own AppModule and view-model module together
 * with a test module whose session and HTTP services are bound to that server. screens builds a
 * second module of dialog, styling and partner bindings, which only the activity-driven tests load
 * after start. await pumps the main looper until a condition holds. Each test that calls start
 * stops Koin and the server afterwards, so the next test can load the same definitions again.
 */
package tripsjournal

import standin.idleUntil
import alnotec.PartnerApi
import app.analytics.AnalyticsApi
import app.api2.PartnerService
import app.data.DataRepository
import app.data.PartnerRepository
import app.dialog.AlertDialogs
import app.dialog.MessageManager
import app.errorhandling.ErrorHandler
import app.map.dialog.MapDialogs
import app.map.dialog.MapTypeDialog
import app.model.DefaultTextStyler
import app.model.TextStyler
import dialogs.DialogHost
import dialogs.TripDialogs
import dialogs2.PartnerAuthDialogs
import dialogs2.PartnerAuthDialogsImpl
import impersonation.ImpersonationManager
import settingsother.answering
import android.app.Application
import app.access.UserAccess
import app.access.UserAccessImpl
import app.machines4.MachineSorter
import app.api2.TripsService
import app.api2.UserApi
import app.api3.ApiClientFactory
import app.di.AppModule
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
import app.trips.ReportApi
import app.trips.TripsApiGateway
import app.trips4.TripFilter
import device.info.DeviceInfo
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import rental.api.RentalCarApi
import rental.api.RentalCarApiImpl
import standin.standInService
import standin.standInSession
import standin.startStandIn
import stubs.server.FleetServer
import trips2.MonthlyTripsBuilder
import trips2.SelectedTripsCollector

/**
 * The manage-journal jobs' back end as the app wires it: the user's session on the stand-in server, the
 * Trips, User and RentalCar services behind their gateways, the program's AppModule (the journal's named
 * trip sources) and view-model registry, and the helpers the start's modules would add.
 */
object JournalBackend {
    /**
     * Returns the started server so that callers can stop it and read the requests it logged;
     * every service bound below talks to that same instance.
     */
    fun start(): FleetServer {
        // Started before any module is loaded, because the session and service definitions below
        // capture this server.
        val server = startStandIn()
        // The app's modules and the test module go into the global Koin context in one call, so a
        // get() in any of them can be answered by the others.
        loadKoinModules(listOf(AppModule.getModule(), KoinRegistry.locator.getViewModelModule(), module {
                // One session for the whole context, built for this server with the code given as
                // its third argument; its first argument is filled from the context.
                single<Session> { standInSession(get(), server, "UC-1001") }
                // The services are singles, so every gateway, repository or accessor built from
                // them shares one client per context.
                single { standInService(get(), server, UserApi::class.java) }
                single { standInService(get(), server, TripsService::class.java) }
                single { standInService(get(), server, app.api2.RentalCarApi::class.java) }
                // Gateways and accessors are factories: each get() builds a new wrapper around the
                // single service underneath.
                factory<ReportApi> { TripsApiGateway(get()) }
                factory<RentalCarApi> { RentalCarApiImpl(get()) }
                factory<UserAccess> { UserAccessImpl(get()) }
                single { UserCodeInterceptor(get()) }
                single { NonJsonResponseInterceptor(ServiceEndpoints.getDownloadPaths()) }
                single { MockResponseInterceptor(get(), get()) }
                single<CrashReporter> { CrashlyticsReporter(get()) }
                single<ReportBuilder> { ReportBuilderImpl(get(), DeviceInfo(get())) }
                single<ApiExceptionFormatter> { ApiExceptionFormatterImpl() }
                // Only the logging interceptor is created here; the other seven arguments come
                // from the context, so each of their types needs a binding before this single is
                // first resolved.
                single { ApiClientFactory(get(), HttpLoggingInterceptor(), get(), get(), get(), get(), get(), get()) }
                factory<TripApi> { UserRepositoryImpl(get(), get(), get()) }
                factory { app.users2.UserFilter() }
                factory { app.users2.UserSorter() }
                factory { TripFilter() }
                factory { MonthlyTripsBuilder() }
                factory { SelectedTripsCollector() }
                factory { MachineSorter() }
            }))
        return server
    }

    /** What the start's KoinModules binds for the trip details and split screens (the analytics' Firebase sink cannot run here). */
    fun screens(server: FleetServer) = module {
        // The module is only built when screens is called; callers load it after start, so the
        // get() calls here resolve against start's session, services and helpers.
        single<MessageManager> { AlertDialogs(get()) }
        single<TextStyler> { DefaultTextStyler(get()) }
        factory<MapDialogs> { MapTypeDialog(get(), get()) }
        factory<DialogHost> { TripDialogs(get(), get(), get()) }
        // answering() takes its type from the binding's declared type, once each for the three
        // interfaces here.
        single<ImpersonationManager> { answering() }
        single<AnalyticsApi> { answering() }
        single<ErrorHandler> { answering() }
        factory<PartnerAuthDialogs> { PartnerAuthDialogsImpl(get()) }
        // A factory, so each resolution builds two new service clients against the server passed
        // to screens rather than reusing the singles bound in start.
        factory<DataRepository> {
            PartnerRepository(standInService(get(), server, PartnerService::class.java), get(), standInService(get(), server, PartnerApi::class.java))
        }
    }

    /** Runs the main looper until [done] holds (the calls run on io threads). */
    fun await(done: () -> Boolean) {
        // takeIf turns false into null, so idleUntil gets null while done is false and true once
        // it holds.
        idleUntil(10) { done().takeIf { it } }
    }
}
