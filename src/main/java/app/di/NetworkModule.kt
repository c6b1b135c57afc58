/*
 * Builds the Koin dependency graph for the app's HTTP layer. Secure storage feeds a session store,
 * which feeds the login Session, and that Session is handed to three of the interceptors and to
 * the Retrofit base URL. The interceptors go into one shared OkHttpClient, which is combined with
 * a Gson converter and an error-reporting call adapter to make one Retrofit instance. Every
 * service interface bound here except AuthApi is a proxy created from that instance, while AuthApi
 * gets its own client and Retrofit that share only the converter and call adapter factories. Koin
 * builds each definition lazily on first request, so nothing here runs until some type is asked
 * for, and Context, ReportBuilder and CrashReporter must come from another loaded module.
 */
package app.di

import android.content.Context
import android.os.Build
import api.error.BackendErrorCallAdapterFactory
import app.api2.AuthApi
import app.api2.AuthenticationApi
import app.api2.AlnoTecService
import app.api2.PrileViaService
import app.api2.DailyCheckService
import app.api2.DeviceService
import app.api2.DictionaryService
import app.api2.DocsService
import app.api2.DriverIdentityService
import app.api2.DrivingBehaviorService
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
import app.errorreport.ApiErrorListener
import app.errorreport.ApiExceptionFormatter
import app.errorreport.ApiExceptionFormatterImpl
import app.errorreport.ApiErrorLogger
import app.errorreporting.ApiErrorReporter
import app.errorreporting.CrashReporter
import app.errorreporting.ReportBuilder
import app.modules2.ServiceEndpoints
import app.network.HostRedirectInterceptor
import app.network.MockResponseInterceptor
import app.network.NonJsonResponseInterceptor
import app.network.UserCodeInterceptor
import app.json.GsonFactory
import app.session.AesEncryptedStorage
import app.session.EncryptedSessionStore
import app.session.LoginSessionManager
import app.session.PrefsSecureStorage
import app.session.SecureStorage
import app.session.Session
import app.session.SessionStore
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.dsl.module
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Holds no state of its own; callers load the definitions through the companion's module property.
 */
class NetworkModule {
    companion object {

        /**
         * A single definition yields one shared instance per Koin container, and a factory
         * definition builds a new one on every get. Each get() is resolved from the parameter type
         * of the provide function it is passed to, so the order of the get() calls needs no care.
         */
        val module = module {

            single<GsonFactory> {
                provideGsonBuilderProvider()
            }

            // Needs a Context from outside this module. Because this is a single, the storage
            // class chosen in provideSecureStorage stays fixed for the life of the container.
            single<SecureStorage> {
                provideSecureStorage(get())
            }

            single<SessionStore> {
                provideApiCoordinatorDao(get())
            }

            // The same Session instance is given to UserCodeInterceptor, HostRedirectInterceptor,
            // MockResponseInterceptor, Retrofit and ApiClientFactory. Any state it holds is
            // therefore shared by all of them.
            single<Session> {
                provideApiCoordinator(get(), get())
            }

            // Resolving the client pulls in the five interceptor singletons. On first use, that in
            // turn builds the Session, SessionStore and SecureStorage chain.
            single<OkHttpClient> {
                provideOkHttpClient(get(), get(), get(),get(),get())
            }

            single<UserCodeInterceptor> {
                provideAuthInterceptor(get())
            }

            // The call adapter factory carries the listener list from provideApiLoggers, so both
            // Retrofit instances report errors to the same listeners.
            single<CallAdapter.Factory> {
                provideCallAdapterFactory(get())
            }

            single<Converter.Factory> {
                provideConverterFactory(get())
            }

            single<Retrofit> {
                provideRetrofit(get(), get(), get(), get())
            }

            single<SensorApi> {
                provideSensorApi(get())
            }

            single<TicketsApi> {
                provideTicketApi(get())
            }

            single<ToolApi> {
                provideToolApi(get())
            }

            single<TripsService> {
                provideTripApi(get())
            }

            single<UserApi> {
                provideUserApi(get())
            }

            single<VehicleApi> {
                provideVehicleApi(get())
            }

            single<VehicleControlApi> {
                provideVehicleControlApi(get())
            }

            // Koin keys definitions by class without type arguments, so another List binding of a
            // different element type in a loaded module would collide with this one.
            single<List<ApiErrorListener>> {
                provideApiLoggers(get(),get(),get())
            }

            single<HttpLoggingInterceptor> {
                provideHttpLoggingInterceptor()
            }

            single<RentalCarApi> {
                provideRentalCarApi(get())
            }

            single<DrivingBehaviorService> {
                provideGalreRioApi(get())
            }

            single<ApiExceptionFormatter> {
                provideApiLoggerReportBuilder()
            }

            single<AuthenticationApi> {
                provideAuthApi(get())
            }

            // Built from the logging interceptor and the shared converter and call adapter
            // factories, not from the shared OkHttpClient or Retrofit.
            single<AuthApi> {
                provideAuthSsoApi(get(), get(), get())
            }

            single<AlnoTecService> {
                provideAlnotecApi(get())
            }

            single<PrileViaService> {
                providePrileViaApi(get())
            }

            // As a factory, each injection makes a new proxy through retrofit.create. The proxies
            // still share the one Retrofit and OkHttpClient, so only the thin proxy object is new.
            factory<DailyCheckService> {
                provideDailyCheckApi(get())
            }

            single<DeviceService> {
                provideDeviceApi(get())
            }

            // Factory scope like DailyCheckService: one new proxy per injection over the shared
            // Retrofit.
            factory<DictionaryService> {
                provideDictionaryApi(get())
            }

            single<DocsService> {
                provideDocApi(get())
            }

            factory<DriverIdentityService> {
                provideDriverIdentityApi(get())
            }

            single<ExpenseApi> {
                provideExpenseApi(get())
            }

            single<FileApi> {
                provideFileApi(get())
            }

            single<FleetService> {
                provideFleetApi(get())
            }

            single<KpiService> {
                provideKpiApi(get())
            }

            single<LocationService> {
                provideLocationApi(get())
            }

            single<MachineApi> {
                provideMachineApi(get())
            }

            factory<PartnerService> {
                provideBraroVelApi(get())
            }

            single<ProjectsService> {
                provideProjectApi(get())
            }

            single<PushNotificationService> {
                providePushNotificationApi(get())
            }

            factory<RefuelingApi> {
                provideRefuelingApi(get())
            }

            single<RentalApi> {
                provideRentalApi(get())
            }

            // Receives the same Session and interceptor singletons as the shared OkHttpClient,
            // except HostRedirectInterceptor. It takes the reporting helpers directly rather than
            // the listener list.
            single<ApiClientFactory> {
                provideApiRepository(get(), get(), get(), get(), get(), get(), get(), get())
            }

            single<HostRedirectInterceptor> {
                provideHostSelectionInterceptor(get())
            }

            single<NonJsonResponseInterceptor> {
                provideResponseInterceptor()
            }

            // Needs both Context and Session, so resolving it first also builds the session chain.
            single<MockResponseInterceptor> {
                provideStubInterceptor(get(),get())
            }

        }

        fun provideGsonBuilderProvider() = GsonFactory()

        /**
         * Chosen by API level. Example: a device on API 22, which is below M (23), gets
         * PrefsSecureStorage, while API 23 and above gets AesEncryptedStorage. Both wrap the same
         * Context.
         */
        fun provideSecureStorage(context: Context): SecureStorage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AesEncryptedStorage(context)
        } else {
            PrefsSecureStorage(context)
        }

        /**
         * Wraps the SecureStorage singleton, so session data goes through whichever storage class
         * was picked for this API level.
         */
        fun provideApiCoordinatorDao(encryptedStorage: SecureStorage): SessionStore {
            return EncryptedSessionStore(encryptedStorage)
        }

        /**
         * Combines Context with the session store. This is the single Session shared across the
         * network layer.
         */
        fun provideApiCoordinator(context: Context, apiCoordinatorDao: SessionStore): Session {
            return LoginSessionManager(context, apiCoordinatorDao)
        }

        fun provideOkHttpClient(authInterceptor: UserCodeInterceptor, httpLoggingInterceptor: HttpLoggingInterceptor, responseInterceptor: NonJsonResponseInterceptor, stubInterceptor: MockResponseInterceptor, hostSelectionInterceptor: HostRedirectInterceptor): OkHttpClient {
            // OkHttp application interceptors run in the order they are added on the way out and
            // in reverse on the way back. A request passes the user-code, non-JSON, mock and host
            // interceptors in that order, and the response returns through them backwards, so
            // reordering these lines changes what each one sees. Read and write timeouts are 60 s,
            // and the connect timeout stays at OkHttp's default.
            return OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .apply { addInterceptor(authInterceptor) }
                    .apply { addInterceptor(responseInterceptor) }
                    .apply { addInterceptor(stubInterceptor) }
                    .apply { addInterceptor(hostSelectionInterceptor) }
                    .build()
        }

        fun provideHostSelectionInterceptor(apiCoordinator: Session) = HostRedirectInterceptor(apiCoordinator)

        fun provideStubInterceptor(context: Context, apiCoordinator: Session) = MockResponseInterceptor(context, apiCoordinator)

        /**
         * The download paths are fetched once, when this singleton is first built, not per
         * request.
         */
        fun provideResponseInterceptor() = NonJsonResponseInterceptor(ServiceEndpoints.getDownloadPaths())

        fun provideAuthInterceptor(apiCoordinator: Session): UserCodeInterceptor = UserCodeInterceptor(apiCoordinator)

        fun provideCallAdapterFactory(apiLoggersList: List<ApiErrorListener>): CallAdapter.Factory {
            return BackendErrorCallAdapterFactory.create(apiLoggersList)
        }

        fun provideHttpLoggingInterceptor(): HttpLoggingInterceptor {
            val interceptor = HttpLoggingInterceptor()
            // BODY level logs request and response lines, headers and full bodies.
            interceptor.level = HttpLoggingInterceptor.Level.BODY
            return interceptor

        }

        fun provideConverterFactory(gsonBuilderProvider: GsonFactory): Converter.Factory {

            // create() runs once because the converter factory is a single, so every service built
            // from either Retrofit shares one Gson setup.
            return GsonConverterFactory.create(gsonBuilderProvider.create())
        }

        fun provideRetrofit(okHttpClient: OkHttpClient, converterFactory: Converter.Factory, callAdapterFactory: CallAdapter.Factory, apiCoordinator: Session): Retrofit {
            // Because Retrofit is a single, getCurrentServerUrl is read only when it is first
            // resolved. A server URL stored in the session afterwards does not change this base
            // URL for the life of the container.
            return Retrofit.Builder()
                    // Falls back to the default host when the session holds none
                    .baseUrl(apiCoordinator.getCurrentServerUrl() ?: "https://app-login.vendor.example")
                    .client(okHttpClient)
                    .addConverterFactory(converterFactory)
                    .addCallAdapterFactory(callAdapterFactory)
                    .build()
        }

        fun providePrileViaApi(retrofit: Retrofit): PrileViaService {
            // This and each provider below return a proxy from the shared Retrofit. The
            // interface's annotations decide paths and HTTP methods, and Retrofit checks them when
            // a method is first called, not here.
            return retrofit.create(PrileViaService::class.java)
        }

        fun provideAlnotecApi(retrofit: Retrofit): AlnoTecService {
            return retrofit.create(AlnoTecService::class.java)
        }

        fun provideRentalApi(retrofit: Retrofit): RentalApi {
            return retrofit.create(RentalApi::class.java)
        }

        fun provideToolApi(retrofit: Retrofit): ToolApi {
            return retrofit.create(ToolApi::class.java)
        }

        fun provideVehicleApi(retrofit: Retrofit): VehicleApi {
            return retrofit.create(VehicleApi::class.java)
        }

        fun provideKpiApi(retrofit: Retrofit): KpiService {
            return retrofit.create(KpiService::class.java)
        }

        fun provideTripApi(retrofit: Retrofit): TripsService {
            return retrofit.create(TripsService::class.java)
        }

        fun provideTicketApi(retrofit: Retrofit): TicketsApi {
            return retrofit.create(TicketsApi::class.java)
        }

        fun provideVehicleControlApi(retrofit: Retrofit): VehicleControlApi {
            return retrofit.create(VehicleControlApi::class.java)
        }

        fun provideFleetApi(retrofit: Retrofit): FleetService {
            return retrofit.create(FleetService::class.java)
        }

        fun provideRentalCarApi(retrofit: Retrofit): RentalCarApi {
            return retrofit.create(RentalCarApi::class.java)
        }

        fun provideLocationApi(retrofit: Retrofit): LocationService {
            return retrofit.create(LocationService::class.java)
        }


        fun provideExpenseApi(retrofit: Retrofit): ExpenseApi {
            return retrofit.create(ExpenseApi::class.java)
        }

        fun provideDeviceApi(retrofit: Retrofit): DeviceService {
            return retrofit.create(DeviceService::class.java)
        }

        /**
         * AuthenticationApi goes through the shared client and all its interceptors, unlike
         * AuthApi from provideAuthSsoApi.
         */
        fun provideAuthApi(retrofit: Retrofit): AuthenticationApi {
            return retrofit.create(AuthenticationApi::class.java)
        }

        fun provideGalreRioApi(retrofit: Retrofit): DrivingBehaviorService {
            return retrofit.create(DrivingBehaviorService::class.java)
        }

        fun providePushNotificationApi(retrofit: Retrofit): PushNotificationService {
            return retrofit.create(PushNotificationService::class.java)
        }

        fun provideFileApi(retrofit: Retrofit): FileApi {
            return retrofit.create(FileApi::class.java)
        }

        fun provideSensorApi(retrofit: Retrofit): SensorApi {
            return retrofit.create(SensorApi::class.java)
        }

        fun provideUserApi(retrofit: Retrofit): UserApi {
            return retrofit.create(UserApi::class.java)
        }

        fun provideDailyCheckApi(retrofit: Retrofit): DailyCheckService {
            return retrofit.create(DailyCheckService::class.java)
        }

        fun provideDocApi(retrofit: Retrofit): DocsService {
            return retrofit.create(DocsService::class.java)
        }

        fun provideMachineApi(retrofit: Retrofit): MachineApi {
            return retrofit.create(MachineApi::class.java)
        }

        fun provideDictionaryApi(retrofit: Retrofit): DictionaryService {
            return retrofit.create(DictionaryService::class.java)
        }

        fun provideRefuelingApi(retrofit: Retrofit): RefuelingApi {
            return retrofit.create(RefuelingApi::class.java)
        }

        fun provideDriverIdentityApi(retrofit: Retrofit): DriverIdentityService {
            return retrofit.create(DriverIdentityService::class.java)
        }

        fun provideBraroVelApi(retrofit: Retrofit): PartnerService {
            return retrofit.create(PartnerService::class.java)
        }

        fun provideProjectApi(retrofit: Retrofit): ProjectsService {
            return retrofit.create(ProjectsService::class.java)
        }

        fun provideAuthSsoApi(httpLoggingInterceptor: HttpLoggingInterceptor, converterFactory: Converter.Factory, callAdapterFactory: CallAdapter.Factory): AuthApi {
            // No interceptors are added here, so AuthApi requests skip user-code, non-JSON, mock
            // and host handling. They run only with the 60 s read and write timeouts.
            val ssoClient = OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build()

            // Relative paths in AuthApi resolve against this fixed base URL, not the session's
            // server URL. The converter and call adapter are the shared singletons, so JSON
            // parsing and error listeners match the main Retrofit.
            val ssoRetrofit = Retrofit.Builder()
                    .baseUrl("http://google.com")
                    .client(ssoClient)
                    .addConverterFactory(converterFactory)
                    .addCallAdapterFactory(callAdapterFactory)
                    .build()

            return ssoRetrofit.create(AuthApi::class.java)
        }

        fun provideApiLoggerReportBuilder(): ApiExceptionFormatter = ApiExceptionFormatterImpl()

        fun provideApiLoggers(loggerReportBuilder: ReportBuilder, apiLoggerReportBuilder: ApiExceptionFormatter, crashlyticsCrashtool: CrashReporter): List<ApiErrorListener> {
            // Returns two listeners, logger first and reporter second. Both share the same
            // ReportBuilder and ApiExceptionFormatter instances, so their reports are built the
            // same way.
            return mutableListOf(ApiErrorLogger(loggerReportBuilder, apiLoggerReportBuilder), ApiErrorReporter(crashlyticsCrashtool, loggerReportBuilder, apiLoggerReportBuilder))
        }

        /**
         * A plain constructor pass-through in which every argument is the container's singleton of
         * that type.
         */
        fun provideApiRepository(apiCoordinator: Session, httpLoggingInterceptor: HttpLoggingInterceptor,
                                 authInterceptor: UserCodeInterceptor,
                                 responseInterceptor: NonJsonResponseInterceptor,
                                 stubInterceptor: MockResponseInterceptor,
                                 crashlyticsCrashtool: CrashReporter,
                                 loggerReportBuilder: ReportBuilder, apiLoggerReportBuilder: ApiExceptionFormatter): ApiClientFactory = ApiClientFactory(apiCoordinator, httpLoggingInterceptor, authInterceptor, responseInterceptor, stubInterceptor, crashlyticsCrashtool, loggerReportBuilder, apiLoggerReportBuilder)

    }
}
