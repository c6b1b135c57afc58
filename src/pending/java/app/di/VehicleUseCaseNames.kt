/*
 * Registers, through Koin, how the app's use-case, filter, sorter, grouper, loader and repository
 * types are built, mapping each requested type to the class that satisfies it. Registration
 * happens when a Module is passed to ModuleSetup's invoke. Nothing is constructed at that point:
 * every binding here is a factory, so its lambda runs only when a consumer resolves the type, and
 * it builds a fresh instance each time. Where several implementations share one interface, a
 * string qualifier from named(...) tells them apart, and consumers must ask with the same string.
 * The few lambdas that call get() take their constructor argument from the same container at
 * resolution time.
 */
package app.di

import app.machines4.MachineAttributeSorter
import app.machines4.MachineFilters
import app.machines4.MachineLookup
import app.machines4.MachineSorter
import app.machines4.TripRouteLoader
import accident.AccidentResolver
import accident.AccidentsLoader
import accident.AccidentsSorter
import app.trips4.JournalTripsSource
import app.trips4.TripsApprovalManager
import app.trips4.TripChainValidator
import app.trips4.TripFilter
import app.trips4.TripIntentionFilter
import app.trips4.TripPermissionChecker
import app.trips4.TripProjectFilter
import app.trips4.TripsFetcher
import app.trips4.TripsSource
import trips2.MonthlyTripsBuilder
import trips2.SelectedTripsCollector
import trips2.TripsSelectionUpdater
import app.users2.UserFilter
import app.users2.UserSorter
import app.refueling.MonthlyRefuelingGrouper
import app.refueling.RefuelingSorter
import app.refueling.RefuelingUploader
import app.quickactions.CommonQuickActionMenuUseCase
import app.quickactions.DriverQuickActionMenu
import app.quickactions.InstallDeviceQuickActionMenu
import app.quickactions.VehicleQuickActionMenu
import app.trips6.TripJournalRepository
import app.reports.PartnerStatesLoader
import app.reports.TripsReportLoader
import app.trips.report.PartnerReportUseCase
import app.trips.report.TripsReportController
import app.trips.report.TripsReportPeriodForPartnerUseCase
import app.trips.report.TripsReportUseCase
import app.approval.ApproveStateConverter
import app.approval.ApproveStateUseCase
import app.approval.PartnerStateConverter
import tripsapprove.ApproveButtonPresenter
import tripsapprove.ApproveMessageBuilder
import approval2.ApproveStatusResolver
import app.maintenance4.VehicleMaintenanceFilter
import app.vehicle2.BookingDayGrouper
import app.vehicle2.BookingFilter
import app.vehicle2.ServiceBookingLoader
import app.vehicle2.VehicleBookingRepository
import vehicle.providers.VehicleSource
import app.search.OfficeFilter
import app.search.VehicleFilter
import permissions.PermissionRequester
import location.LocationProvider
import app.files.FileListComparator
import app.files.FileUploader
import app.toolfilter.BeaconMatcher
import app.toolfilter.DistanceConfig
import app.toolfilter.ToolCategoryFilter
import app.toolfilter.ToolCategorySorter
import app.toolfilter.ToolsFilter
import app.toolfilter.ToolSorter
import app.toolfilter.ToolsCalculator
import app.tools.ToolUnitFilter
import app.tools.ToolUnitSorter
import app.companies2.CompanyKeywordFilter
import app.companies2.CompanySorter
import app.companies2.CompanyTreeBuilder
import app.companies2.DeviceRepository
import app.companies2.UserRepository
import ticket.TicketProjectFilter
import ticket.TicketProjectSorter
import app.devices2.DeviceFilter
import app.devices2.DevicesSource
import notifications2.NotificationFilter
import notifications2.NotificationGrouper
import notifications2.NotificationSorter
import app.locations.LocationPointsDiffer
import app.locations.LocationsFilter
import app.locations.LocationsSorter
import app.kpi.KpiSorter
import expenses2.ExpenseSorter
import expenses2.ExpenseSource
import expenses2.ExpenseSubmitter
import expenses2.ExpenseSummarizer
import expenses3.ExpenseFilter
import expenses3.ExpenseGrouper
import ticketfilter.TicketFilter
import app.workorder.grouping.ByCustomerGrouper
import app.workorder.grouping.ByDateGrouper
import app.workorder.grouping.ByPriorityGrouper
import app.workorder.grouping.ByWeekGrouper
import app.workorder.grouping.SelectionUpdater
import app.workorder.grouping.TicketsSummarizer
import app.tickets.TicketListLoader
import app.trips3.TicketTripSorter
import app.ticket.grouping.TicketSelectionHelper
import app.ticket.grouping.TicketTotalsCalculator
import app.ticket.grouping.TicketTripGrouper
import app.partner.PartnerLoginLoader
import app.partner.PartnerProjectGrouper
import app.partner.PartnerProjectLoader
import app.partner.PartnerTicketGrouper
import app.partner.PartnerTripGrouper
import app.partner.ProjectFilter
import app.partner.ProjectSorter
import app.partner.ProjectsLoader
import app.partner.TicketDetailLoader
import app.partner.TicketSorter
import app.partner.TicketsLoader
import app.odometer2.OdometerStateSource
import app.myfleet.QuickActionsProvider
import session.SessionCoordinator
import org.koin.core.module.Module
import org.koin.core.qualifier.named

/** Registers the use-case factories in the Koin module. */
private object ModuleSetup : (Module) -> Unit {
    /**
     * Must run against the Module before the Koin application that loads it starts resolving these
     * types. A type requested with no matching registration, or with a qualifier string not
     * registered here, fails at resolution rather than here. The order of registrations inside
     * this function does not matter for the get() calls, since those only run when their factory
     * lambda runs.
     */
    override fun invoke(module: Module) {

        // As a factory, two classes that inject SessionCoordinator receive two separate
        // SessionCoordinatorImpl objects, so instance fields are not shared between them.
        module.factory<SessionCoordinator> { SessionCoordinatorImpl() }

        // Machines
        module.factory<MachineFilters> { machines.MachineFiltersImpl() }
        module.factory<MachineSorter> { machines.MachineSorterImpl() }
        module.factory<MachineLookup> { machines.MachineLookupImpl() }
        // The concrete class is registered as its own type, so consumers must request
        // TripRouteLoader itself; there is no interface here to swap another implementation
        // behind.
        module.factory<TripRouteLoader> { TripRouteLoader() }
        module.factory<MachineAttributeSorter> { machines.MachineAttributeSorterImpl() }

        // Accidents
        module.factory<AccidentsLoader> { AccidentsLoader() }
        module.factory<AccidentsSorter> { machines.AccidentsSorterImpl() }
        module.factory<AccidentResolver> { machines.AccidentResolverImpl() }

        // Journey & manage trips operations
        module.factory<TripPermissionChecker> { trips.TripPermissionCheckerImpl() }
        // Code that injects TripsApprovalManager receives trips.LanvoLorManagerImpl, so approval
        // behaviour reached through this interface lives in that class.
        module.factory<TripsApprovalManager> { trips.LanvoLorManagerImpl() }
        module.factory<TripChainValidator> { trips.TripChainValidatorImpl() }

        // Manage trips
        module.factory<TripFilter> { trips.TripFilterImpl() }
        module.factory<MonthlyTripsBuilder> { MonthlyTripsBuilderImpl() }
        module.factory<SelectedTripsCollector> { SelectedTripsCollectorImpl() }
        module.factory<TripsSelectionUpdater> { TripsSelectionUpdaterImpl() }

        // Users
        module.factory<UserFilter> { machines.UserFilterImpl() }
        module.factory<UserSorter> { machines.UserSorterImpl() }
        // users.UserFilter and users.UserSorter are different types from the imported app.users2
        // UserFilter and UserSorter bound just above. Both pairs therefore exist as separate
        // unqualified bindings, and a consumer gets one or the other depending on which type it
        // imports.
        module.factory<users.UserFilter> { users.UserFilterImpl() }
        module.factory<users.UserSorter> { users.UserSorterImpl() }

        // Fueling
        module.factory<RefuelingSorter> { RefuelingSorterImpl() }
        module.factory<MonthlyRefuelingGrouper> { MonthlyRefuelingGrouperImpl() }
        module.factory<RefuelingUploader> { RefuelingUploaderImpl() }

        // Quick actions
        module.factory<CommonQuickActionMenuUseCase> { CommonQuickActionMenuUseCase() }
        // The quick action menus are registered as their own concrete classes, so each consumer
        // asks for the exact menu class. QuickActionsProvider, at the end of the module, is a
        // separate interface with its own binding.
        module.factory<InstallDeviceQuickActionMenu> { InstallDeviceQuickActionMenu() }
        module.factory<VehicleQuickActionMenu> { VehicleQuickActionMenu() }
        module.factory<DriverQuickActionMenu> { DriverQuickActionMenu() }

        // Machine overview
        module.factory<JournalTripsSource>(named(VehicleOverviewType.operation.value)) { trips.JournalTripsSourceImpl() }
        // Both qualifiers build the same JournalTripsSourceImpl class, but each is its own
        // binding. Resolving with VehicleOverviewType.operation.value or with manageJournal.value
        // each yields a new, independent object, and a request without a qualifier matches
        // neither.
        module.factory<JournalTripsSource>(named(VehicleOverviewType.manageJournal.value)) { trips.JournalTripsSourceImpl() }

        // Manage trips
        module.factory<TripProjectFilter> { trips.TripProjectFilterImpl() }
        module.factory<TripIntentionFilter> { trips.TripIntentionFilterImpl() }

        // Driver trips
        module.factory<TripsFetcher>(named(DriverTripsType.myCar.value)) { trips.MyTripsFetcher() }
        // myCar and myTrips both map to MyTripsFetcher, so those two qualifiers give identical
        // behaviour; only tripsWithoutDriver, below, builds a different class.
        module.factory<TripsFetcher>(named(DriverTripsType.myTrips.value)) { trips.MyTripsFetcher() }
        module.factory<TripsFetcher>(named(DriverTripsType.tripsWithoutDriver.value)) { trips.WithoutDriverTripsFetcher() }

        module.factory<TripJournalRepository> { trips6.SelsaTixRepositoryImpl() }

        // Reports
        module.factory<PartnerStatesLoader> { reports.PartnerStatesLoaderImpl() }
        // The report loader and the two report use cases below are registered as the same concrete
        // class they build. The controller and the period use case are interfaces backed by Impl
        // classes.
        module.factory<TripsReportLoader> { app.reports.TripsReportLoader() }
        module.factory<TripsReportController> { trips.report.TripsReportControllerImpl() }
        module.factory<TripsReportPeriodForPartnerUseCase> { trips.report.TripsReportPeriodForPartnerUseCaseImpl() }
        module.factory<TripsReportUseCase> { app.trips.report.TripsReportUseCase() }
        module.factory<PartnerReportUseCase> { app.trips.report.PartnerReportUseCase() }

        // Approve
        module.factory<ApproveStateUseCase> { app.approval.ApproveStateUseCase() }
        // The two converters and ApproveStateUseCase are bound as their own concrete types. The
        // presenter, the message builder and the status resolver are interfaces backed by Impl
        // classes from other packages.
        module.factory<ApproveStateConverter> { app.approval.ApproveStateConverter() }
        module.factory<PartnerStateConverter> { app.approval.PartnerStateConverter() }
        module.factory<ApproveButtonPresenter> { tripsapprove.ApproveButtonPresenterImpl() }
        module.factory<ApproveMessageBuilder> { tripsapprove.ApproveMessageBuilderImpl() }
        module.factory<ApproveStatusResolver> { approval2.ApproveStatusResolverImpl() }

        // Maintenance
        module.factory<TripsSource>(named(TelbeNoType.operationForMachine.value)) { maintenance4.OperationTripsSourceImpl() }
        // Three TripsSource bindings are keyed by TelbeNoType values. The middle one builds
        // VehicleTripsSource with no package prefix, unlike its maintenance4 neighbours. The three
        // value strings must differ, since two equal qualifier strings for TripsSource would name
        // the same definition.
        module.factory<TripsSource>(named(TelbeNoType.manageJournalForMachine.value)) { VehicleTripsSource() }
        module.factory<TripsSource>(named(TelbeNoType.manageJournalForUser.value)) { maintenance4.DriverTripsSourceImpl() }
        module.factory<VehicleMaintenanceFilter> { VehicleMaintenanceFilterImpl() }

        // Bookings
        module.factory<BookingFilter> { BookingFilterImpl() }
        module.factory<BookingDayGrouper> { vehicle2.BookingDayGrouperImpl() }
        // get() resolves the ServiceBookingLoader constructor argument from the container when the
        // loader is requested, and the type it resolves comes from that constructor. If that type
        // has no binding, this factory fails at that moment, not at registration.
        module.factory<ServiceBookingLoader> { app.vehicle2.ServiceBookingLoader(get()) }
        // Local alias for the VehicleUseCaseNames object. Its name properties serve as qualifier
        // keys for the booking and machine-list bindings that follow, and consumers must resolve
        // with those same properties.
        val useCaseNames = VehicleUseCaseNames
        // Open and history bookings share the VehicleBookingRepository type and differ only by
        // qualifier; for example, asking with bookingsHistoryUseCaseName builds a
        // BookingHistoryRepository.
        module.factory<VehicleBookingRepository>(named(useCaseNames.bookingsOpenedUseCaseName)) { vehicle2.BookingOpenRepository() }
        module.factory<VehicleBookingRepository>(named(useCaseNames.bookingsHistoryUseCaseName)) { vehicle2.BookingHistoryRepository() }
        // Four VehicleSource bindings, two here and two under Setup, choose between service and
        // inspection machine lists for booking and for setup. Each needs its own distinct name
        // from VehicleUseCaseNames.
        module.factory<VehicleSource>(named(useCaseNames.machinesListBookServiceUseCaseName)) {
            vehicle2.CreateBookingMachineRepository()
        }
        module.factory<VehicleSource>(named(useCaseNames.machinesListBookInspectionUseCaseName)) { vehicle2.CreateInspectionMachineRepository() }

        // Setup
        module.factory<VehicleSource>(
            named(useCaseNames.machinesListSetupServiceUseCaseName)
        ) { SetupServiceMachineRepository() }
        module.factory<VehicleSource>(named(useCaseNames.machinesListSetupInspectionUseCaseName)) { SetupInspectionMachineRepository() }

        // Machine search
        module.factory<OfficeFilter> { search.OfficeFilterImpl() }
        // This VehicleFilter is app.search.VehicleFilter. The tools block registers
        // app.toolfilter.VehicleFilter separately, so the two do not clash.
        module.factory<VehicleFilter> { search.VehicleFilterImpl() }

        // Location
        module.factory<PermissionRequester> { permissions.PermissionRequester() }
        // LocationProvider takes one constructor dependency through get(), which is resolved only
        // when a provider is built. PermissionRequester, registered just above, is a concrete
        // class built with no arguments.
        module.factory<LocationProvider> { location.LocationProvider(get()) }

        // Files
        module.factory<FileListComparator> { files.FileListComparatorImpl() }
        module.factory<FileUploader> { files.FileUploaderImpl() }

        // Tools
        module.factory<ToolsCalculator> { jaldalor.ToolsCalculatorImpl() }
        module.factory<DistanceConfig> { jaldalor.DistanceConfigImpl() }
        // ToolsFilter is built by jaldalor.JaldaLorImpl, and the two ToolUnit types by
        // tools.TelvoRo classes, so searching by interface name will not find these
        // implementations.
        module.factory<ToolsFilter> { jaldalor.JaldaLorImpl() }
        module.factory<ToolSorter> { jaldalor.ToolSorterImpl() }
        module.factory<ToolCategoryFilter> { jaldalor.ToolCategoryFilterImpl() }
        module.factory<ToolCategorySorter> { jaldalor.ToolCategorySorterImpl() }
        // The type is written with its full package because VehicleFilter alone refers to the
        // app.search type imported at the top.
        module.factory<app.toolfilter.VehicleFilter> { jaldalor.VehicleFilterImpl() }
        module.factory<ToolUnitSorter> { tools.TelvoRoSorterImpl() }
        module.factory<ToolUnitFilter> { tools.TelvoRoFilterImpl() }
        module.factory<BeaconMatcher> { jaldalor.BeaconMatcherImpl() }

        // Companies
        module.factory<CompanySorter> { companies2.CompanySorterImpl() }
        module.factory<CompanyKeywordFilter> { companies2.CompanyKeywordFilterImpl() }
        module.factory<CompanyTreeBuilder> { companies2.CompanyTreeBuilderImpl() }
        // These are the app.companies2 UserRepository and DeviceRepository types, distinct from
        // the users and devices2 types registered elsewhere in this module.
        module.factory<UserRepository> { companies2.UserRepositoryImpl() }
        module.factory<DeviceRepository> { companies2.DeviceRepositoryImpl() }

        // Tickets
        module.factory<TicketProjectSorter> { ticket.TicketProjectSorterImpl() }
        module.factory<TicketProjectFilter> { ticket.TicketProjectFilterImpl() }

        // Devices
        module.factory<DevicesSource>(named(DeviceStatus.active.value)) { devices2.ActiveDevicesSource() }
        // DevicesSource bindings are keyed by DeviceStatus values, and each of active,
        // replacePending and waiting selects a different source class. For example, resolving with
        // DeviceStatus.waiting.value builds a NotInstalledDevicesSource.
        module.factory<DevicesSource>(named(DeviceStatus.replacePending.value)) { devices2.PendingReplacementSource() }
        module.factory<DevicesSource>(named(DeviceStatus.waiting.value)) { devices2.NotInstalledDevicesSource() }
        module.factory<DeviceFilter> { devices2.DeviceFilterImpl() }

        // Notifications
        module.factory<NotificationGrouper> { NotificationGrouperImpl() }
        module.factory<NotificationFilter> { NotificationFilterImpl() }
        module.factory<NotificationSorter> { NotificationSorterImpl() }

        // Locations
        module.factory<LocationsFilter> { locations.LocationsFilterImpl() }
        module.factory<LocationsSorter> { locations.LocationsSorterImpl() }
        module.factory<LocationPointsDiffer> { locations.LocationPointsDifferImpl() }

        // KPI
        module.factory<KpiSorter> { KpiSorterImpl() }

        // Expenses
        module.factory<ExpenseSource>(named(ApprovalStatus.notApproved.value)) { expenses2.ExpenseNotApprovedSource() }
        // ExpenseSource has three qualified bindings keyed by ApprovalStatus values, one per
        // status. The grouper, sorter, summarizer, filter and submitter that follow are single
        // unqualified bindings, resolved the same way whichever source is in use.
        module.factory<ExpenseSource>(named(ApprovalStatus.approved.value)) { expenses2.ExpenseApprovedSource() }
        module.factory<ExpenseSource>(named(ApprovalStatus.attested.value)) { expenses2.ExpenseAttestedSource() }
        module.factory<ExpenseGrouper> { expenses3.ExpenseGrouperImpl() }
        module.factory<ExpenseSorter> { ExpenseSorterImpl() }
        module.factory<ExpenseSummarizer> { ExpenseSummarizerImpl() }
        module.factory<ExpenseFilter> { ExpenseFilterImpl() }
        module.factory<ExpenseSubmitter> { ExpenseSubmitterImpl() }

        // Tickets grouping
        module.factory<TicketFilter> { ticketfilter.TicketFilterImpl() }
        // Work-order grouping offers a separate interface for each grouping key (customer, date,
        // priority, week), so callers choose a grouping by injecting the matching type rather than
        // by qualifier.
        module.factory<TicketsSummarizer> { workorder.grouping.TicketsSummarizerImpl() }
        module.factory<SelectionUpdater> { workorder.grouping.SelectionUpdaterImpl() }
        module.factory<ByCustomerGrouper> { workorder.grouping.ByCustomerGrouperImpl() }
        module.factory<ByDateGrouper> { workorder.grouping.ByDateGrouperImpl() }
        module.factory<ByPriorityGrouper> { workorder.grouping.ByPriorityGrouperImpl() }
        module.factory<ByWeekGrouper> { workorder.grouping.ByWeekGrouperImpl() }
        // TicketListLoader is the only binding in this block that is registered as its own
        // concrete class.
        module.factory<TicketListLoader> { app.tickets.TicketListLoader() }

        // Tickets driver
        module.factory<TicketTripSorter> { trips3.TicketTripSorterImpl() }
        module.factory<TicketTotalsCalculator> { ticket.grouping.TicketTotalsCalculatorImpl() }
        module.factory<TicketTripGrouper> { ticket.grouping.TicketTripGrouperImpl() }
        module.factory<TicketSelectionHelper> { ticket.grouping.TicketSelectionHelperImpl() }

        // Partner
        module.factory<PartnerLoginLoader> { partner.PartnerLoginLoaderImpl() }
        module.factory<ProjectFilter> { partner.ProjectFilterImpl() }
        // app.partner.TicketFilter is written in full because TicketFilter alone refers to the
        // ticketfilter type bound in the tickets grouping block.
        module.factory<app.partner.TicketFilter> { partner.TicketFilterImpl() }
        module.factory<ProjectSorter> { partner.ProjectSorterImpl() }
        module.factory<TicketSorter> { partner.TicketSorterImpl() }
        // PartnerProjectGrouper here, and PartnerProjectLoader below, are built by
        // partner.LorveNor classes rather than by Impl classes named after the interface.
        module.factory<PartnerProjectGrouper> { partner.LorveNorGrouperImpl() }
        module.factory<PartnerTicketGrouper> { partner.PartnerTicketGrouperImpl() }
        module.factory<ProjectsLoader> { partner.ProjectsLoaderImpl() }
        // TicketsLoaderImpl is the only partner class that takes a constructor argument, and get()
        // resolves that argument from the container each time a TicketsLoader is requested.
        module.factory<TicketsLoader> { partner.TicketsLoaderImpl(get()) }
        module.factory<PartnerProjectLoader> { partner.LorveNorLoaderImpl() }
        module.factory<TicketDetailLoader> { partner.TicketDetailLoaderImpl() }
        // PartnerTripGrouper is the app.partner interface, separate from the TicketTripGrouper
        // bound in the tickets driver block, and has its own implementation.
        module.factory<PartnerTripGrouper> { partner.PartnerTripGrouperImpl() }

        // Odometer reading
        module.factory<OdometerStateSource> { odometer2.OdometerStateSourceImpl() }

        // Quick actions
        module.factory<QuickActionsProvider> { valralio.QuickActionsProviderImpl() }
    }
}
