/*
 * Registers the app's API, network and session types in a Koin module by building each binding by
 * hand instead of through the `single`/`factory` DSL. For every type it wraps a definition object
 * in a `BeanDefinition` bound to the root scope, with no qualifier and no secondary types. It then
 * picks a `SingleInstanceFactory` or a `FactoryInstanceFactory` by kind and indexes that factory
 * under the primary type. Nothing is built while `invoke` runs: Koin calls each definition later,
 * when the type is requested, or at start for singletons if the module is flagged. The visibility
 * suppressions and the opt-in exist because this code reaches Koin members that the DSL normally
 * calls for the caller.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(KoinInternalApi::class)

package app.di

import app.api2.AuthApi
import app.api2.AuthenticationApi
import app.api2.AlnoTecService
import app.api2.PrileViaService
import app.api2.DailyCheckService
import app.api2.DeviceService
import app.api2.DictionaryService
import app.api2.DocsService
import app.api2.DrivingBehaviorService
import app.api2.DriverIdentityService
import app.api2.ExpenseApi
import app.api2.FileApi
import app.api2.FleetService
import app.api2.KpiService
import app.api2.LocationService
import app.api2.MachineApi
import app.api2.PartnerService
import app.api2.ProjectsService
import app.api2.PushNotificationService
import app.api2.RefuelingApi
import app.api2.RentalApi
import app.api2.RentalCarApi
import app.api2.SensorApi
import app.api2.TicketsApi
import app.api2.ToolApi
import app.api2.TripsService
import app.api2.UserApi
import app.api2.VehicleApi
import app.api2.VehicleControlApi
import app.api3.ApiClientFactory
import app.errorreport.ApiExceptionFormatter
import app.modules2.ServiceController
import app.net.NetworkProvider
import app.network.HostRedirectInterceptor
import app.network.MockResponseInterceptor
import app.network.NonJsonResponseInterceptor
import app.network.UserCodeInterceptor
import app.request.ApiRequestContext
import app.session.Session
import app.session.SecureStorage
import app.session.SessionStore
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry
import retrofit2.Retrofit

// Koin registrations written out the way the single/factory DSL expands them:
// singletons are flagged for eager creation only when the module is.
internal object ModuleDefinitions : (Module) -> Unit {
    /**
     * Because the object is a `(Module) -> Unit`, it can be applied to any `Module`. Each call
     * adds every binding below to that module. Applying it twice to one module writes the same
     * type keys again instead of adding new ones, since each key is only the type plus the root
     * scope with a null qualifier.
     */
    override fun invoke(module: Module) {
        // The definition object is the builder Koin runs to produce the instance. Holding it in a
        // local value only names it before it goes into the `BeanDefinition`; no instance exists
        // yet.
        val serviceControllerDefinition = ServiceControllerDefinition
        // The constructor arguments are, in order: the scope qualifier, the primary type, a null
        // qualifier, the definition, the kind, and an empty list of secondary types. With a null
        // qualifier and no secondary types, a `ServiceController` can be resolved only by asking
        // for exactly `ServiceController` from the root scope. A supertype or interface it
        // implements will not resolve to it.
        val serviceControllerBean = BeanDefinition<ServiceController>(
            ScopeRegistry.rootScopeQualifier,
            ServiceController::class,
            null,
            serviceControllerDefinition,
            Kind.Singleton,
            emptyList()
        )
        // A `SingleInstanceFactory` runs the definition once and caches the result. Every later
        // `get` in the root scope receives that same object, and first-time creation is
        // synchronized by Koin. A second request therefore returns the instance built by the first
        // instead of calling `ServiceControllerDefinition` again.
        val serviceControllerFactory = SingleInstanceFactory(serviceControllerBean)
        // `indexPrimaryType` is what makes the binding resolvable. It stores the factory in the
        // module's mappings under a key built from the type, the null qualifier and the root scope
        // qualifier. If this line were dropped, the bean would exist but any
        // `get<ServiceController>()` would fail with no definition found.
        module.indexPrimaryType(serviceControllerFactory)
        // `_createdAtStart` is read here, at registration time. The module's eager flag must
        // therefore already be set before `invoke` runs; setting it afterwards leaves the
        // singletons above it lazy. The same check is repeated for each singleton below, and
        // factory entries skip it because a factory has no single instance to create ahead of
        // time.
        if (module._createdAtStart) {
            // This adds the factory to the module's eager set, so Koin builds the instance when
            // the module is loaded at start instead of at first injection. A failure inside the
            // definition then surfaces during startup rather than at the first screen that uses
            // the type.
            module.prepareForCreationAtStart(serviceControllerFactory)
        }
        // The binding is already live once `indexPrimaryType` returns. `KoinDefinition` only pairs
        // the module with the factory, and since the value is not kept, no further options such as
        // extra bound types are attached to this entry.
        KoinDefinition(module, serviceControllerFactory)

        // The builder named here supplies the `MachineApi` binding. Resolution goes by the
        // declared type in the `BeanDefinition`, not by the name of the source object, so the
        // pairing on this line is what decides which instance a `MachineApi` consumer receives.
        val machineApiDefinition = JournalRemoteSourceFactory.instance
        val machineApiBean = BeanDefinition<MachineApi>(
            ScopeRegistry.rootScopeQualifier,
            MachineApi::class,
            null,
            machineApiDefinition,
            Kind.Factory,
            emptyList()
        )
        // FactoryInstanceFactory runs the definition on every request, so each injection site
        // receives its own MachineApi. State set on one instance is not seen through another. The
        // same holds for every Kind.Factory entry in this method, including the Retrofit
        // entry.
        val machineApiFactory = FactoryInstanceFactory(machineApiBean)
        // The same indexing as for the singleton above. A factory key is built the same way, so a
        // factory and a singleton for one type in the root scope with no qualifier would collide
        // on one key.
        module.indexPrimaryType(machineApiFactory)
        KoinDefinition(module, machineApiFactory)

        val vehicleControlDefinition = VehicleControlApiDefinition
        val vehicleControlBean = BeanDefinition<VehicleControlApi>(
            ScopeRegistry.rootScopeQualifier,
            VehicleControlApi::class,
            null,
            vehicleControlDefinition,
            Kind.Factory,
            emptyList()
        )
        val vehicleControlFactory = FactoryInstanceFactory(vehicleControlBean)
        module.indexPrimaryType(vehicleControlFactory)
        KoinDefinition(module, vehicleControlFactory)

        val tripsServiceDefinition = TripsServiceDefinition
        val tripsServiceBean = BeanDefinition<TripsService>(
            ScopeRegistry.rootScopeQualifier,
            TripsService::class,
            null,
            tripsServiceDefinition,
            Kind.Factory,
            emptyList()
        )
        val tripsServiceFactory = FactoryInstanceFactory(tripsServiceBean)
        module.indexPrimaryType(tripsServiceFactory)
        KoinDefinition(module, tripsServiceFactory)

        val prileViaDefinition = PrileViaServiceDefinition
        val prileViaBean = BeanDefinition<PrileViaService>(
            ScopeRegistry.rootScopeQualifier,
            PrileViaService::class,
            null,
            prileViaDefinition,
            Kind.Factory,
            emptyList()
        )
        val prileViaFactory = FactoryInstanceFactory(prileViaBean)
        module.indexPrimaryType(prileViaFactory)
        KoinDefinition(module, prileViaFactory)

        val locationDefinition = LocationServiceDefinition
        val locationBean = BeanDefinition<LocationService>(
            ScopeRegistry.rootScopeQualifier,
            LocationService::class,
            null,
            locationDefinition,
            Kind.Factory,
            emptyList()
        )
        val locationFactory = FactoryInstanceFactory(locationBean)
        module.indexPrimaryType(locationFactory)
        KoinDefinition(module, locationFactory)

        val alnoTecDefinition = AlnoTecServiceDefinition
        val alnoTecBean = BeanDefinition<AlnoTecService>(
            ScopeRegistry.rootScopeQualifier,
            AlnoTecService::class,
            null,
            alnoTecDefinition,
            Kind.Factory,
            emptyList()
        )
        val alnoTecFactory = FactoryInstanceFactory(alnoTecBean)
        module.indexPrimaryType(alnoTecFactory)
        KoinDefinition(module, alnoTecFactory)

        // As with `MachineApi`, the builder's own name does not enter resolution. Whatever
        // `TripRemoteSourceFactory.instance` produces is handed out for every `VehicleApi`
        // request.
        val vehicleApiDefinition = TripRemoteSourceFactory.instance
        val vehicleApiBean = BeanDefinition<VehicleApi>(
            ScopeRegistry.rootScopeQualifier,
            VehicleApi::class,
            null,
            vehicleApiDefinition,
            Kind.Factory,
            emptyList()
        )
        val vehicleApiFactory = FactoryInstanceFactory(vehicleApiBean)
        module.indexPrimaryType(vehicleApiFactory)
        KoinDefinition(module, vehicleApiFactory)

        val deviceServiceDefinition = MachineRemoteSourceFactory.instance
        val deviceServiceBean = BeanDefinition<DeviceService>(
            ScopeRegistry.rootScopeQualifier,
            DeviceService::class,
            null,
            deviceServiceDefinition,
            Kind.Factory,
            emptyList()
        )
        val deviceServiceFactory = FactoryInstanceFactory(deviceServiceBean)
        module.indexPrimaryType(deviceServiceFactory)
        KoinDefinition(module, deviceServiceFactory)

        val driverIdentityDefinition = DriverIdentityDefinition
        val driverIdentityBean = BeanDefinition<DriverIdentityService>(
            ScopeRegistry.rootScopeQualifier,
            DriverIdentityService::class,
            null,
            driverIdentityDefinition,
            Kind.Factory,
            emptyList()
        )
        val driverIdentityFactory = FactoryInstanceFactory(driverIdentityBean)
        module.indexPrimaryType(driverIdentityFactory)
        KoinDefinition(module, driverIdentityFactory)

        val dictionaryDefinition = DictionaryDefinition
        val dictionaryBean = BeanDefinition<DictionaryService>(
            ScopeRegistry.rootScopeQualifier,
            DictionaryService::class,
            null,
            dictionaryDefinition,
            Kind.Factory,
            emptyList()
        )
        val dictionaryFactory = FactoryInstanceFactory(dictionaryBean)
        module.indexPrimaryType(dictionaryFactory)
        KoinDefinition(module, dictionaryFactory)

        val dailyCheckDefinition = DailyCheckDefinition
        val dailyCheckBean = BeanDefinition<DailyCheckService>(
            ScopeRegistry.rootScopeQualifier,
            DailyCheckService::class,
            null,
            dailyCheckDefinition,
            Kind.Factory,
            emptyList()
        )
        val dailyCheckFactory = FactoryInstanceFactory(dailyCheckBean)
        module.indexPrimaryType(dailyCheckFactory)
        KoinDefinition(module, dailyCheckFactory)

        val braroVelDefinition = BraroVelDefinition
        // The type key is `PartnerService`, so consumers resolve this entry only by asking for
        // `PartnerService`. The local value names are not seen by Koin.
        val braroVelBean = BeanDefinition<PartnerService>(
            ScopeRegistry.rootScopeQualifier,
            PartnerService::class,
            null,
            braroVelDefinition,
            Kind.Factory,
            emptyList()
        )
        val braroVelFactory = FactoryInstanceFactory(braroVelBean)
        module.indexPrimaryType(braroVelFactory)
        KoinDefinition(module, braroVelFactory)

        val refuelingDefinition = RefuelingDefinition
        val refuelingBean = BeanDefinition<RefuelingApi>(
            ScopeRegistry.rootScopeQualifier,
            RefuelingApi::class,
            null,
            refuelingDefinition,
            Kind.Factory,
            emptyList()
        )
        val refuelingFactory = FactoryInstanceFactory(refuelingBean)
        module.indexPrimaryType(refuelingFactory)
        KoinDefinition(module, refuelingFactory)

        val rentalCarDefinition = RentalCarApiDefinition
        val rentalCarBean = BeanDefinition<RentalCarApi>(
            ScopeRegistry.rootScopeQualifier,
            RentalCarApi::class,
            null,
            rentalCarDefinition,
            Kind.Factory,
            emptyList()
        )
        val rentalCarFactory = FactoryInstanceFactory(rentalCarBean)
        module.indexPrimaryType(rentalCarFactory)
        KoinDefinition(module, rentalCarFactory)

        val kpiDefinition = KpiServiceDefinition
        val kpiBean = BeanDefinition<KpiService>(
            ScopeRegistry.rootScopeQualifier,
            KpiService::class,
            null,
            kpiDefinition,
            Kind.Factory,
            emptyList()
        )
        val kpiFactory = FactoryInstanceFactory(kpiBean)
        module.indexPrimaryType(kpiFactory)
        KoinDefinition(module, kpiFactory)

        val docsDefinition = DocsServiceDefinition
        val docsBean = BeanDefinition<DocsService>(
            ScopeRegistry.rootScopeQualifier,
            DocsService::class,
            null,
            docsDefinition,
            Kind.Factory,
            emptyList()
        )
        val docsFactory = FactoryInstanceFactory(docsBean)
        module.indexPrimaryType(docsFactory)
        KoinDefinition(module, docsFactory)

        val sensorDefinition = SensorApiDefinition
        val sensorBean = BeanDefinition<SensorApi>(
            ScopeRegistry.rootScopeQualifier,
            SensorApi::class,
            null,
            sensorDefinition,
            Kind.Factory,
            emptyList()
        )
        val sensorFactory = FactoryInstanceFactory(sensorBean)
        module.indexPrimaryType(sensorFactory)
        KoinDefinition(module, sensorFactory)

        val rentalDefinition = RentalApiDefinition
        val rentalBean = BeanDefinition<RentalApi>(
            ScopeRegistry.rootScopeQualifier,
            RentalApi::class,
            null,
            rentalDefinition,
            Kind.Factory,
            emptyList()
        )
        val rentalFactory = FactoryInstanceFactory(rentalBean)
        module.indexPrimaryType(rentalFactory)
        KoinDefinition(module, rentalFactory)

        val userApiDefinition = UserApiDefinition
        val userApiBean = BeanDefinition<UserApi>(
            ScopeRegistry.rootScopeQualifier,
            UserApi::class,
            null,
            userApiDefinition,
            Kind.Factory,
            emptyList()
        )
        val userApiFactory = FactoryInstanceFactory(userApiBean)
        module.indexPrimaryType(userApiFactory)
        KoinDefinition(module, userApiFactory)

        val authenticationDefinition = AuthenticationApiDefinition
        val authenticationBean = BeanDefinition<AuthenticationApi>(
            ScopeRegistry.rootScopeQualifier,
            AuthenticationApi::class,
            null,
            authenticationDefinition,
            Kind.Factory,
            emptyList()
        )
        val authenticationFactory = FactoryInstanceFactory(authenticationBean)
        module.indexPrimaryType(authenticationFactory)
        KoinDefinition(module, authenticationFactory)

        val pushNotificationDefinition = PushNotificationServiceDefinition
        val pushNotificationBean = BeanDefinition<PushNotificationService>(
            ScopeRegistry.rootScopeQualifier,
            PushNotificationService::class,
            null,
            pushNotificationDefinition,
            Kind.Factory,
            emptyList()
        )
        val pushNotificationFactory = FactoryInstanceFactory(pushNotificationBean)
        module.indexPrimaryType(pushNotificationFactory)
        KoinDefinition(module, pushNotificationFactory)

        val authDefinition = AuthApiDefinition
        val authBean = BeanDefinition<AuthApi>(
            ScopeRegistry.rootScopeQualifier,
            AuthApi::class,
            null,
            authDefinition,
            Kind.Factory,
            emptyList()
        )
        val authFactory = FactoryInstanceFactory(authBean)
        module.indexPrimaryType(authFactory)
        KoinDefinition(module, authFactory)

        val fileDefinition = FileApiDefinition
        val fileBean = BeanDefinition<FileApi>(
            ScopeRegistry.rootScopeQualifier,
            FileApi::class,
            null,
            fileDefinition,
            Kind.Factory,
            emptyList()
        )
        val fileFactory = FactoryInstanceFactory(fileBean)
        module.indexPrimaryType(fileFactory)
        KoinDefinition(module, fileFactory)

        val toolDefinition = ToolApiDefinition
        val toolBean = BeanDefinition<ToolApi>(
            ScopeRegistry.rootScopeQualifier,
            ToolApi::class,
            null,
            toolDefinition,
            Kind.Factory,
            emptyList()
        )
        val toolFactory = FactoryInstanceFactory(toolBean)
        module.indexPrimaryType(toolFactory)
        KoinDefinition(module, toolFactory)

        val ticketsDefinition = TicketsApiDefinition
        val ticketsBean = BeanDefinition<TicketsApi>(
            ScopeRegistry.rootScopeQualifier,
            TicketsApi::class,
            null,
            ticketsDefinition,
            Kind.Factory,
            emptyList()
        )
        val ticketsFactory = FactoryInstanceFactory(ticketsBean)
        module.indexPrimaryType(ticketsFactory)
        KoinDefinition(module, ticketsFactory)

        val expenseDefinition = ExpenseApiDefinition
        val expenseBean = BeanDefinition<ExpenseApi>(
            ScopeRegistry.rootScopeQualifier,
            ExpenseApi::class,
            null,
            expenseDefinition,
            Kind.Factory,
            emptyList()
        )
        val expenseFactory = FactoryInstanceFactory(expenseBean)
        module.indexPrimaryType(expenseFactory)
        KoinDefinition(module, expenseFactory)

        // The builder is taken from `UserRemoteSourceFactory.instance` but is registered under
        // `FleetService`. A `get<FleetService>()` runs it afresh each time.
        val fleetDefinition = UserRemoteSourceFactory.instance
        val fleetBean = BeanDefinition<FleetService>(
            ScopeRegistry.rootScopeQualifier,
            FleetService::class,
            null,
            fleetDefinition,
            Kind.Factory,
            emptyList()
        )
        val fleetFactory = FactoryInstanceFactory(fleetBean)
        module.indexPrimaryType(fleetFactory)
        KoinDefinition(module, fleetFactory)

        val galreRioDefinition = MyCarRemoteSourceFactory.instance
        val galreRioBean = BeanDefinition<DrivingBehaviorService>(
            ScopeRegistry.rootScopeQualifier,
            DrivingBehaviorService::class,
            null,
            galreRioDefinition,
            Kind.Factory,
            emptyList()
        )
        val galreRioFactory = FactoryInstanceFactory(galreRioBean)
        module.indexPrimaryType(galreRioFactory)
        KoinDefinition(module, galreRioFactory)

        val projectsDefinition = TripsRemoteSourceFactory.instance
        val projectsBean = BeanDefinition<ProjectsService>(
            ScopeRegistry.rootScopeQualifier,
            ProjectsService::class,
            null,
            projectsDefinition,
            Kind.Factory,
            emptyList()
        )
        val projectsFactory = FactoryInstanceFactory(projectsBean)
        module.indexPrimaryType(projectsFactory)
        KoinDefinition(module, projectsFactory)

        val retrofitDefinition = RetrofitClientFactory.instance
        // The key is the library class `retrofit2.Retrofit` itself. Any unqualified request for
        // `Retrofit` in the root scope, anywhere in the app, resolves to this factory, and each
        // request runs the builder again.
        val retrofitBean = BeanDefinition<Retrofit>(
            ScopeRegistry.rootScopeQualifier,
            Retrofit::class,
            null,
            retrofitDefinition,
            Kind.Factory,
            emptyList()
        )
        val retrofitFactory = FactoryInstanceFactory(retrofitBean)
        module.indexPrimaryType(retrofitFactory)
        KoinDefinition(module, retrofitFactory)

        // `ApiRequestContext` is the first singleton after the run of factories. Every
        // factory-built API that asks for it receives one shared object, so state kept in it is
        // seen by all of them. For example, two separate `MachineApi` instances that both inject
        // it get the same context.
        val requestContextDefinition = TripRepositoryFactory.instance
        val requestContextBean = BeanDefinition<ApiRequestContext>(
            ScopeRegistry.rootScopeQualifier,
            ApiRequestContext::class,
            null,
            requestContextDefinition,
            Kind.Singleton,
            emptyList()
        )
        // Caching is held per root scope. Every singleton registered in this method therefore
        // lives as long as the Koin application, unless Koin is stopped or the module is unloaded.
        val requestContextFactory = SingleInstanceFactory(requestContextBean)
        module.indexPrimaryType(requestContextFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(requestContextFactory)
        }
        KoinDefinition(module, requestContextFactory)

        // This registers `UserCodeInterceptor` from `ConfigServiceFactory.instance` as a
        // singleton. Any HTTP client built from it, even through the per-request `Retrofit`
        // factory, shares the one interceptor object and whatever state it holds.
        val userCodeInterceptorDefinition = ConfigServiceFactory.instance
        val userCodeInterceptorBean = BeanDefinition<UserCodeInterceptor>(
            ScopeRegistry.rootScopeQualifier,
            UserCodeInterceptor::class,
            null,
            userCodeInterceptorDefinition,
            Kind.Singleton,
            emptyList()
        )
        val userCodeInterceptorFactory = SingleInstanceFactory(userCodeInterceptorBean)
        module.indexPrimaryType(userCodeInterceptorFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(userCodeInterceptorFactory)
        }
        KoinDefinition(module, userCodeInterceptorFactory)

        val httpSessionStoreDefinition = HttpLoggingInterceptorDefinition
        // The fully qualified `app.http.SessionStore` is needed because the imported
        // `SessionStore` is `app.session.SessionStore`. They are distinct classes and so distinct
        // keys: both singletons coexist, and each is resolved only by its own exact type.
        val httpSessionStoreBean = BeanDefinition<app.http.SessionStore>(
            ScopeRegistry.rootScopeQualifier,
            app.http.SessionStore::class,
            null,
            httpSessionStoreDefinition,
            Kind.Singleton,
            emptyList()
        )
        val httpSessionStoreFactory = SingleInstanceFactory(httpSessionStoreBean)
        module.indexPrimaryType(httpSessionStoreFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(httpSessionStoreFactory)
        }
        KoinDefinition(module, httpSessionStoreFactory)

        val nonJsonResponseDefinition = ResponseInterceptorDefinition
        val nonJsonResponseBean = BeanDefinition<NonJsonResponseInterceptor>(
            ScopeRegistry.rootScopeQualifier,
            NonJsonResponseInterceptor::class,
            null,
            nonJsonResponseDefinition,
            Kind.Singleton,
            emptyList()
        )
        val nonJsonResponseFactory = SingleInstanceFactory(nonJsonResponseBean)
        module.indexPrimaryType(nonJsonResponseFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(nonJsonResponseFactory)
        }
        KoinDefinition(module, nonJsonResponseFactory)

        // `MockResponseInterceptor` is registered unconditionally as a singleton. Whether it
        // alters traffic depends only on its own code and on whether a client adds it, not on
        // anything in this method.
        val mockResponseDefinition = StubInterceptorDefinition
        val mockResponseBean = BeanDefinition<MockResponseInterceptor>(
            ScopeRegistry.rootScopeQualifier,
            MockResponseInterceptor::class,
            null,
            mockResponseDefinition,
            Kind.Singleton,
            emptyList()
        )
        val mockResponseFactory = SingleInstanceFactory(mockResponseBean)
        module.indexPrimaryType(mockResponseFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(mockResponseFactory)
        }
        KoinDefinition(module, mockResponseFactory)

        // `HostRedirectInterceptor` is a singleton, so any value it keeps, such as which host it
        // routes to, is one object shared by every client that injects it.
        val hostRedirectDefinition = HostSelectionInterceptorDefinition
        val hostRedirectBean = BeanDefinition<HostRedirectInterceptor>(
            ScopeRegistry.rootScopeQualifier,
            HostRedirectInterceptor::class,
            null,
            hostRedirectDefinition,
            Kind.Singleton,
            emptyList()
        )
        val hostRedirectFactory = SingleInstanceFactory(hostRedirectBean)
        module.indexPrimaryType(hostRedirectFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(hostRedirectFactory)
        }
        KoinDefinition(module, hostRedirectFactory)

        // The `Session` singleton is built by `ApiCoordinatorDefinition`. As with every binding
        // here, Koin ties the instance to the declared type, not to the builder's name.
        val sessionDefinition = ApiCoordinatorDefinition
        val sessionBean = BeanDefinition<Session>(
            ScopeRegistry.rootScopeQualifier,
            Session::class,
            null,
            sessionDefinition,
            Kind.Singleton,
            emptyList()
        )
        val sessionFactory = SingleInstanceFactory(sessionBean)
        module.indexPrimaryType(sessionFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(sessionFactory)
        }
        KoinDefinition(module, sessionFactory)

        // This is the `app.session.SessionStore` singleton, the imported one. It is separate from
        // the `app.http.SessionStore` registered earlier.
        val sessionStoreDefinition = SessionStoreDefinition
        val sessionStoreBean = BeanDefinition<SessionStore>(
            ScopeRegistry.rootScopeQualifier,
            SessionStore::class,
            null,
            sessionStoreDefinition,
            Kind.Singleton,
            emptyList()
        )
        val sessionStoreFactory = SingleInstanceFactory(sessionStoreBean)
        module.indexPrimaryType(sessionStoreFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(sessionStoreFactory)
        }
        KoinDefinition(module, sessionStoreFactory)

        // `SecureStorage` is a singleton, so all users share one instance. If the module is eager,
        // it is created at start along with the other flagged singletons.
        val secureStorageDefinition = SecureStorageDefinition
        val secureStorageBean = BeanDefinition<SecureStorage>(
            ScopeRegistry.rootScopeQualifier,
            SecureStorage::class,
            null,
            secureStorageDefinition,
            Kind.Singleton,
            emptyList()
        )
        val secureStorageFactory = SingleInstanceFactory(secureStorageBean)
        module.indexPrimaryType(secureStorageFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(secureStorageFactory)
        }
        KoinDefinition(module, secureStorageFactory)

        val retrofitAdapterDefinition = RetrofitAdapterDefinition
        // The primary type is the class `retrofit2.f_2.a_2` as written. Requests must name that
        // exact class to resolve this singleton.
        val retrofitAdapterBean = BeanDefinition<retrofit2.f_2.a_2>(
            ScopeRegistry.rootScopeQualifier,
            retrofit2.f_2.a_2::class,
            null,
            retrofitAdapterDefinition,
            Kind.Singleton,
            emptyList()
        )
        val retrofitAdapterFactory = SingleInstanceFactory(retrofitAdapterBean)
        module.indexPrimaryType(retrofitAdapterFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(retrofitAdapterFactory)
        }
        KoinDefinition(module, retrofitAdapterFactory)

        // `NetworkProvider` is a singleton, so every consumer in the root scope receives the one
        // cached instance.
        val networkDefinition = NetworkProviderDefinition
        val networkBean = BeanDefinition<NetworkProvider>(
            ScopeRegistry.rootScopeQualifier,
            NetworkProvider::class,
            null,
            networkDefinition,
            Kind.Singleton,
            emptyList()
        )
        val networkFactory = SingleInstanceFactory(networkBean)
        module.indexPrimaryType(networkFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(networkFactory)
        }
        KoinDefinition(module, networkFactory)

        val callAdapterDefinition = CallAdapterDefinition
        // The key is the class `retrofit2.c_2.a_2`, which is different from the
        // `retrofit2.f_2.a_2` entry above. Each resolves only to its own singleton.
        val callAdapterBean = BeanDefinition<retrofit2.c_2.a_2>(
            ScopeRegistry.rootScopeQualifier,
            retrofit2.c_2.a_2::class,
            null,
            callAdapterDefinition,
            Kind.Singleton,
            emptyList()
        )
        val callAdapterFactory = SingleInstanceFactory(callAdapterBean)
        module.indexPrimaryType(callAdapterFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(callAdapterFactory)
        }
        KoinDefinition(module, callAdapterFactory)

        val repositoryListDefinition = RepositoryListDefinition
        // Because of type erasure, the key is the raw `List` class. Every unqualified
        // `get<List<T>>()` in the root scope returns this one cached list, whatever `T` the caller
        // expects, and elements of another type then fail only when they are used. Any other
        // unqualified `List` binding in the root scope would share this key.
        val repositoryListBean = BeanDefinition<List<*>>(
            ScopeRegistry.rootScopeQualifier,
            List::class,
            null,
            repositoryListDefinition,
            Kind.Singleton,
            emptyList()
        )
        // The list itself is cached, so every consumer holds a reference to the same list object.
        // A change made through one reference, if the list allows it, is seen through all the
        // others.
        val repositoryListFactory = SingleInstanceFactory(repositoryListBean)
        module.indexPrimaryType(repositoryListFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(repositoryListFactory)
        }
        KoinDefinition(module, repositoryListFactory)

        // `ApiExceptionFormatter` is a singleton, so one instance serves every error report that
        // resolves it from the root scope.
        val apiExceptionFormatterDefinition = ApiExceptionFormatterDefinition
        val apiExceptionFormatterBean = BeanDefinition<ApiExceptionFormatter>(
            ScopeRegistry.rootScopeQualifier,
            ApiExceptionFormatter::class,
            null,
            apiExceptionFormatterDefinition,
            Kind.Singleton,
            emptyList()
        )
        val apiExceptionFormatterFactory = SingleInstanceFactory(apiExceptionFormatterBean)
        module.indexPrimaryType(apiExceptionFormatterFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(apiExceptionFormatterFactory)
        }
        KoinDefinition(module, apiExceptionFormatterFactory)

        val apiClientFactoryDefinition = ApiClientFactoryDefinition
        // `ApiClientFactory` is registered last, but registration order here does not set creation
        // order. Koin resolves each builder's dependencies when it runs, so an eager singleton may
        // ask for a type registered after it.
        val apiClientFactoryBean = BeanDefinition<ApiClientFactory>(
            ScopeRegistry.rootScopeQualifier,
            ApiClientFactory::class,
            null,
            apiClientFactoryDefinition,
            Kind.Singleton,
            emptyList()
        )
        val apiClientFactoryFactory = SingleInstanceFactory(apiClientFactoryBean)
        module.indexPrimaryType(apiClientFactoryFactory)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(apiClientFactoryFactory)
        }
        // After this last entry the module holds every binding and has built none of them. Lazy
        // singletons are built on first request, and eager ones when Koin loads the module at
        // start.
        KoinDefinition(module, apiClientFactoryFactory)
    }
}
