package app.di

import app.analytics.AnalyticsApi
import app.analytics.AnalyticsManager
import app.analytics.FirebaseAnalyticsSink
import app.config.ConfigHolder
import app.config.ConfigHolderImpl
import app.geocode.GeocoderClient
import app.geocode.GoogleAddressManager
import app.support2.SupportContactProvider
import app.support2.SupportContactProviderImpl
import app.update2.AppUpdateChecker
import app.update2.UpdateChecker
import device.info.DeviceInfo
import app.beacon2.BeaconScanner
import app.beacon2.BeaconScannerImpl
import app.errorreporting.CrashReporter
import app.errorreporting.CrashlyticsReporter
import app.errorreporting.SessionIdProvider
import app.errorreporting.UserSessionIdProvider
import app.locale.LocaleContextWrapper
import app.media.save.ImageSaver
import app.media.save.MediaStoreImageSaver
import app.photo.ImagePicker
import app.photo.ImagePickerImpl
import app.locale2.DeviceLocaleInfo
import app.locale2.DeviceLocaleInfoImpl
import app.map.markers.MarkerIconFactory
import app.errorreporting.ReportBuilder
import app.errorreporting.ReportBuilderImpl
import app.push.PushNotificationHandler
import app.push.PushNotificationManager
import app.push.token.SettingsStorage
import app.push.token.SharedPrefsSettingsStorage
import app.support.intercom.IntercomSupport
import app.support.intercom.SupportChat
import impersonation.ImpersonationManager
import impersonation.ImpersonationManagerImpl
import org.koin.android.ext.koin.androidContext
import partner.AlnotecIntegration
import partner.BilredaIntegration
import partner.PartnerManager
import partner.PartnerRegistry
import partner.PartnerRegistry2
import partner.EltelIntegration
import partner.FlexIntegration
import partner.KontekIntegration
import partner.LeaseplanIntegration
import partner.VolkswagenFinansIntegration
import partner.VolvoFinansIntegration
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The app's own services that no other module binds (settings, impersonation, crash reporting,
 * analytics, beacons, support chat, locale, device info, updates, geocoding, partner companies) and
 * this package's definitions that build no view model. Definitions that several objects here
 * produce for one type are bound by qualifier where they are used.
 */
class AppModule {
    companion object {
        fun getModule(): Module = module {
            single<SettingsStorage> { SharedPrefsSettingsStorage(androidContext()) }
            single { MarkerIconFactory(androidContext()) }
            single<BeaconScanner> { BeaconScannerImpl(androidContext()) }
            single<PushNotificationHandler> { PushNotificationManager(androidContext()) }
            single<ReportBuilder> { ReportBuilderImpl(get(), device.info.DeviceInfo(androidContext())) }
            single<ImpersonationManager> { ImpersonationManagerImpl(androidContext(), get(), get()) }
            single<CrashReporter> { CrashlyticsReporter(androidContext()) }
            // The logout that the error handler, account settings, terms and the session coordinator inject, which nothing bound
            factory<session2.Session> { session2.SessionPresenter(get(), get()) }
            // The odometer calibration's error reports, which nothing bound
            single<app.errorreporting.ErrorLogger> { app.errorreporting.ErrorLoggerImpl(get(), get()) }
            single<SessionIdProvider> { UserSessionIdProvider(get()) }
            single<AnalyticsApi> { AnalyticsManager() }
            single { FirebaseAnalyticsSink(androidContext()) }
            single { DeviceInfo(androidContext()) }
            single<ConfigHolder> { ConfigHolderImpl() }
            single<UpdateChecker> { AppUpdateChecker(androidContext()) }
            factory<GeocoderClient> { GoogleAddressManager(androidContext()) }
            // The device position for the screens that locate the user (location details, maps)
            factory { location.LocationProvider(androidContext()) }
            // What the photo pickers, maps and scanners, the notifications inbox and the image gallery inject, which nothing bound
            factory { permissions.PermissionRequester() }
            // The call permission that each BaseFragment hands its permission results to, which nothing bound
            factory<app.calling.permission.CallPermissionHandler> { app.calling.permission.CallPermissionHandlerImpl(get(), get(), get()) }
            factory { notifications2.NotificationFilter() }
            factory { notifications2.NotificationGrouper() }
            factory { data.FileDataSource(get()) }
            // The machine lists' sort
            factory { app.machines4.MachineSorter() }
            // The tool users list's order and options, which nothing bound
            factory { app.users2.UserSorter() }
            factory { app.users2.UserFilter() }
            // The rental offices', rental vehicles' and work-order projects' search filters, which nothing bound
            factory { app.search.OfficeFilter() }
            factory { app.search.VehicleFilter() }
            factory { ticket.TicketProjectFilter() }
            factory<SupportContactProvider> { SupportContactProviderImpl(get()) }
            factory<ImageSaver> { MediaStoreImageSaver() }
            // The vehicle photo's plate recognition (ML Kit), which nothing bound
            single<app.textscanner.BitmapTextScanner> { app.textscanner.TextScanner(androidContext()) }
            // Each photo field's picker works for the fragment it is created with.
            factory<ImagePicker> { params -> ImagePickerImpl(params.get()) }
            factory { AlnotecIntegration(get(), get()) }
            factory { VolvoFinansIntegration(get(), get()) }
            factory { FlexIntegration(get()) }
            factory { BilredaIntegration(get()) }
            factory { KontekIntegration(get()) }
            factory { EltelIntegration(get()) }
            factory { VolkswagenFinansIntegration(get()) }
            factory { LeaseplanIntegration(get()) }
            factory { PartnerRegistry(get(), get(), get(), get(), get(), get(), get(), get()) }
            factory<PartnerManager> { PartnerRegistry2(androidContext(), get(), get(), get()) }
            // The SSO login that LoginViewModel and SessionCoordinator inject, its provider flows (each keeps its login's state) and error reports
            single<app.sso.SsoAuthenticator2> { app.sso.SsoManager() }
            single { app.sso.MsalSsoLogin(androidContext()) }
            single { app.sso.OktaSsoLogin(androidContext()) }
            single { app.sso.PingSsoLogin(androidContext()) }
            single { app.sso.SsoLoginManager(androidContext()) }
            single { app.sso.SsoAuthenticator() }
            single { app.sso.SsoErrorReporter(get()) }
            single<SupportChat> { IntercomSupport(androidContext()) }
            single { LocaleContextWrapper(androidContext()) }
            single<DeviceLocaleInfo> { DeviceLocaleInfoImpl(androidContext(), get()) }
            factory(definition = AccidentsLoaderFactory)
            factory(definition = CompanyTreeBuilderFactory)
            factory { createCompositeServiceFactory(this, it) }
            factory { createServiceWrapperFactory(this, it) }
            single(definition = DataSourceSingleDefinition01)
            factory(definition = DependentDefinitionFactoryI)
            factory(definition = DependentDefinitionFactoryU)
            factory { createContextAndServiceFactory(this, it) }
            factory(definition = DeviceRepositoryFactory)
            factory(definition = EmptyDefinitionFactoryB)
            factory(definition = EmptyDefinitionFactoryD)
            factory(definition = EmptyDefinitionFactoryE)
            factory(definition = ExpenseFilterFactory)
            factory(definition = ExpenseSubmitterFactory)
            factory(definition = ExpenseSummarizerFactory)
            factory(definition = FactoryDefinitionS2())
            factory(named(ApprovalStatus.notApproved.value), definition = FactoryDefinitionS3())
            factory(definition = FactoryDefinitionT())
            factory(definition = FactoryDefinitionT0())
            factory(named(TelbeNoType.manageJournalForMachine.value), definition = FactoryDefinitionT1())
            factory(definition = FactoryDefinitionT2())
            factory(named(ApprovalStatus.approved.value), definition = FactoryDefinitionT3())
            factory(definition = FactoryDefinitionU0())
            factory(definition = FactoryDefinitionU1())
            factory(definition = FactoryDefinitionU2())
            factory(named(ApprovalStatus.attested.value), definition = FactoryDefinitionU3())
            factory(definition = FactoryDefinitionV())
            factory(definition = FactoryDefinitionV0())
            factory(named(TelbeNoType.manageJournalForUser.value), definition = FactoryDefinitionV1())
            factory(definition = FactoryDefinitionV2())
            factory(definition = FactoryDefinitionV3())
            factory(definition = FactoryDefinitionW())
            factory(definition = FactoryDefinitionW1())
            factory(named(VehicleOverviewType.operation.value), definition = FactoryDefinitionW0())
            factory(named(VehicleOverviewType.manageJournal.value), definition = FactoryDefinitionX0())
            factory(definition = FactoryDefinitionW2())
            factory(definition = FactoryDefinitionW3())
            factory(definition = FactoryDefinitionX())
            factory(definition = FactoryDefinitionX1())
            factory(definition = FactoryDefinitionX2())
            factory(definition = FactoryDefinitionX3())
            factory(definition = FactoryDefinitionY())
            factory(definition = FactoryDefinitionY0())
            factory(definition = FactoryDefinitionY1())
            factory { createContextDependentFactoryOne(this, it) }
            factory { createNoDependencyFactoryEight(this, it) }
            factory { createNoDependencyFactoryEighteen(this, it) }
            factory { createNoDependencyFactoryEleven(this, it) }
            factory { createNoDependencyFactoryFifteen(this, it) }
            factory { createNoDependencyFactoryFive(this, it) }
            factory { createNoDependencyFactoryFour(this, it) }
            factory { createNoDependencyFactoryFourteen(this, it) }
            factory { createNoDependencyFactoryNine(this, it) }
            factory { createNoDependencyFactoryNineteen(this, it) }
            factory { createNoDependencyFactoryOne(this, it) }
            factory { createNoDependencyFactorySeven(this, it) }
            factory { createNoDependencyFactorySeventeen(this, it) }
            factory { createNoDependencyFactorySix(this, it) }
            factory { createNoDependencyFactorySixteen(this, it) }
            factory { createNoDependencyFactoryTen(this, it) }
            factory { createNoDependencyFactoryThirteen(this, it) }
            factory { createNoDependencyFactoryThree(this, it) }
            factory { createNoDependencyFactoryTwelve(this, it) }
            factory { createNoDependencyFactoryTwenty(this, it) }
            factory { createNoDependencyFactoryTwentyFive(this, it) }
            factory { createNoDependencyFactoryTwentyFour(this, it) }
            factory { createNoDependencyFactoryTwentyOne(this, it) }
            factory { createNoDependencyFactoryTwentyThree(this, it) }
            factory { createNoDependencyFactoryTwentyTwo(this, it) }
            factory { createNoDependencyFactoryTwo(this, it) }
            factory(definition = OdometerStateSourceFactory)
            factory(definition = PartnerStatesLoaderFactory)
            factory(definition = PartnerTripGrouperFactory)
            // The trips report: the period loader, the report controller and the forced report's use case,
            // which nothing registered
            factory { app.reports.TripsReportLoader(get(), get(), get()) }
            factory { app.trips.report.TripsReportPeriodForPartnerUseCase(get(), get()) }
            factory { app.trips.report.TripsReportController(get(), get()) }
            factory { app.trips.report.PartnerReportUseCase(get(), get()) }
            factory { app.trips.report.TripsReportUseCase(get(), get()) }
            factory(definition = QuickActionsProviderFactory)
            // The to-dos' resolver, which nothing bound: a resolve or dismiss waits 3 s, the countdown the cell shows for undo
            factory { app.fleet3.TodoResolver(3) }
            factory(definition = SelectionUpdaterFactory)
            factory(definition = TripJournalRepositoryFactory)
            factory { createSingleDependencyFactoryOne(this, it) }
            single { createSingleDependencyFactoryThree(this, it) }
            factory(named(TelbeNoType.operationForMachine.value)) { createSingleDependencyFactoryThree(this, it) }
            single { createSingleDependencyFactoryTwo(this, it) }
            factory(definition = PartnerProjectLoaderFactory)
            factory(definition = TicketDetailLoaderFactory)
            factory(definition = TicketFilterFactory)
            factory(definition = TicketProjectSorterFactory)
            // The partner ticket grouper's sorter (FactoryDefinitionU names it PartnerTicketSource, which exists nowhere)
            factory<app.partner.TicketSorter> { partner.TicketSorterImpl() }
            factory(definition = TicketsSummarizerFactory)
            // The work orders' list (TicketListViewModel): its loader and the four groupings
            factory { app.tickets.TicketListLoader(get(), get()) }
            factory { app.workorder.grouping.ByDateGrouper() }
            factory { app.workorder.grouping.ByWeekGrouper() }
            factory { app.workorder.grouping.ByPriorityGrouper() }
            factory { app.workorder.grouping.ByCustomerGrouper() }
            factory { createTripleDependencyFactory(this, it) }
            factory(definition = TripChainValidatorFactory)
            // The driver's trips lists (my car, my trips, trips without driver): their fetchers by
            // DriverTripsType, and the grouping, selection and filter helpers of TripsViewModel
            factory(named(DriverTripsType.myCar.value), definition = PartnerReportInteractorFactory)
            factory(named(DriverTripsType.myTrips.value), definition = FilteredTripsFetcherFactory)
            factory(named(DriverTripsType.tripsWithoutDriver.value), definition = SimpleTripsFetcherFactory)
            factory { app.trips4.TripFilter() }
            factory { app.trips4.TripPermissionChecker() }
            factory { trips2.MonthlyTripsBuilder() }
            factory { trips2.SelectedTripsCollector() }
            factory { trips2.TripsSelectionUpdater() }
            factory(definition = TripIntentionFilterFactory)
            factory(definition = UserRepositoryFactory)
            // Installation's device lists by status (DevicesViewModel asks for its source by the status' name) and their
            // filter, and the tools screens' file order: nothing registered them
            factory<app.devices2.DevicesSource>(named(DeviceStatus.active.value)) { app.devices2.ActiveDevicesSource(get()) }
            factory<app.devices2.DevicesSource>(named(DeviceStatus.waiting.value)) { app.devices2.ArchivedDevicesSource(get()) }
            factory<app.devices2.DevicesSource>(named(DeviceStatus.replacePending.value)) { app.devices2.AllDevicesSource(get()) }
            factory { app.devices2.DeviceFilter() }
            factory { app.files.FileListComparator() }
            // The plate photo's number parser (VehiclePhotoViewModel's numberParser): nothing bound it
            factory<app.plate.Clock> { app.plate.PlateFinder() }
        }
    }
}
