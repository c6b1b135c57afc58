/*
 * Registers the app's Koin bindings, mapping each repository, API and service interface to the
 * class that implements it. The module sits in the companion of AppModules, so startup code can
 * hand AppModules.appModule to Koin without creating an instance. On each lookup Koin runs the
 * matching lambda, and every get() inside resolves one constructor argument by type from the whole
 * loaded graph. Definition order does not matter, since nothing is resolved until a lookup
 * happens.
 */
package app.di

import app.actions.ActionChecker
import app.api.auth.AuthApi
import app.api.auth.AuthApiImpl
import app.api.repository.ApiRepository
import app.api.repository.ApiRepositoryImpl
import app.api.tool.ToolApi
import app.api.tool.ToolApiImpl
import app.api3.ApiClientFactory
import app.auth.TokenManager
import app.auth.TokenManagerImpl
import app.auth3.AuthRepository
import app.auth3.AuthRepositoryImpl
import app.dailycheck.DailyCheckApi
import app.dailycheck.DailyCheckApiImpl
import app.data.DataRepository
import app.data.PartnerRepository
import app.data.expense.ExpenseRepository
import app.data.expense.ExpenseRepositoryImpl
import app.documents.DocumentRepository
import app.documents.DocumentRepositoryImpl
import app.fleet.repository.FleetRepository
import app.fleet.repository.FleetRepositoryImpl
import app.impersonation.Impersonation
import app.impersonation.ImpersonationDelegate
import app.kpi2.ApiKpiRepository
import app.kpi2.KpiRepository
import app.notifications.repository.ApiNotificationRepository
import app.notifications.repository.NotificationRepository
import app.remote.ApiService
import app.remote.ApiServiceImpl
import app.repository.MachineApi
import app.repository.MachineApiImpl
import app.rental2.RentalRepository
import app.rental2.RentalRepositoryImpl
import app.session.Session
import app.stubitems.StubItemsForwarder
import app.stubitems.StubItemsSink
import app.trip.TripApi
import app.vehicle.api.VehicleApi
import app.vehicle.api.VehicleApiImpl
import app.api2.ExpenseApi
import app.api2.VehicleControlApi
import alnotec.AlnoTecApi
import alnotec.PartnerApi
import api.DeviceService
import api.DeviceServiceImpl
import datasource.DataSource
import datasource.DataSourceImpl
import driverlight.api.DriverLightApi
import driverlight.api.DriverLightApiImpl
import driving.behavior.DrivingBehaviorApi
import driving.behavior.DrivingBehaviorRepository
import org.koin.dsl.module
import refueling.data.RefuelingRepository
import refueling.data.RefuelingRepositoryImpl
import rental.api.RentalCarApi
import rental.api.RentalCarApiImpl
import workschedule.WorkScheduleApi
import workschedule.WorkScheduleApiImpl
import app.ticket.api.TicketApi

class AppModules {
    companion object {
        // Binds each repository/API interface to its implementation; a new instance per lookup.
        val appModule = module {
            // A bare get() takes its type from the constructor parameter it fills, so changing an
            // implementation's constructor changes what is looked up here without editing this
            // line.
            factory<Impersonation> { ImpersonationDelegate(get()) }
            // Session is not bound in this module, so resolving MachineApi fails at lookup time
            // unless another loaded module provides a Session.
            factory<MachineApi> { MachineApiImpl(get<Session>()) }
            factory<VehicleApi> { VehicleApiImpl(get<VehicleControlApi>()) }
            // The fully qualified app.api2.VehicleApi is a different type from the VehicleApi
            // bound just above, and an unqualified get<VehicleApi>() would return a VehicleApiImpl
            // instead.
            factory<WorkScheduleApi> { WorkScheduleApiImpl(get<app.api2.VehicleApi>()) }
            // The app.api2 qualifier matters here because the imported DeviceService is the type
            // this same definition binds, so asking for that type would make Koin run this lambda
            // again from inside itself.
            factory<DeviceService> { DeviceServiceImpl(get<app.api2.DeviceService>(), get<Session>(), get<ApiClientFactory>()) }
            factory<DocumentRepository> { DocumentRepositoryImpl(get()) }
            factory<NotificationRepository> { ApiNotificationRepository(get()) }
            factory<ApiRepository> { ApiRepositoryImpl(get(), get()) }
            factory<DailyCheckApi> { DailyCheckApiImpl(get()) }
            factory<DataRepository> { PartnerRepository(get(), get(), get()) }
            factory<RentalCarApi> { RentalCarApiImpl(get<app.api2.RentalCarApi>()) }
            factory<KpiRepository> { ApiKpiRepository(get()) }
            factory<DriverLightApi> { DriverLightApiImpl(get()) }
            factory<app.trips.ReportApi> { app.trips.TripsApiGateway(get()) }
            factory<app.prilevia.PrileViaApi> { app.prilevia.PrileViaClient(get()) }
            factory<ApiService> { ApiServiceImpl(get()) }
            factory<RentalRepository> { RentalRepositoryImpl(get()) }
            factory<RefuelingRepository> { RefuelingRepositoryImpl(get()) }
            factory<PartnerApi> { AlnoTecApi(get(), get()) }

            factory<app.access.UserAccess> { app.access.UserAccessImpl(get()) }

            factory<TripApi> { app.trip.UserRepositoryImpl(get(), get(), get()) }


            // As a factory, every consumer receives its own TokenManagerImpl, so any state it
            // keeps in fields is not shared between consumers.
            factory<TokenManager> { TokenManagerImpl(get(), get()) }

            factory<AuthRepository> { AuthRepositoryImpl(get(), get(), get()) }
            // Same pattern as the VehicleApi bindings: the app.api2 interface is the wrapped
            // dependency, and the imported AuthApi is the type exposed to callers.
            factory<AuthApi> { AuthApiImpl(get<app.api2.AuthApi>()) }
            factory<DataSource> { DataSourceImpl(get(), get()) }
            factory<ToolApi> { ToolApiImpl(get<app.api2.ToolApi>()) }
            factory<TicketApi> { app.ticket.api.TicketApiClient(get(), get()) }
            factory<DrivingBehaviorApi> { DrivingBehaviorRepository(get()) }

            factory<ExpenseRepository> { ExpenseRepositoryImpl(get<ExpenseApi>()) }

            factory<app.project.data.ProjectDataSource> { app.project.data.ProjectDataSourceImpl(get()) }

            factory<StubItemsSink> { StubItemsForwarder(get()) }

            factory<ActionChecker> { app.actions.ApiActionChecker(get<app.api3.ApiClientFactory>()) }

            factory<FleetRepository> { FleetRepositoryImpl(get()) }
        }
    }
}
