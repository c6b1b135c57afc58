/*
 * Declares, in a single Koin module, how each screen view model listed below is built, so screens
 * fetch them through Koin's view model lookup instead of constructing them. Registrations take one
 * of two forms: a lambda that calls a no-argument constructor, or definition = a factory object
 * whose invoke(Scope, ParametersHolder) returns the instance. Koin files each definition under its
 * class, and the instances themselves live in the requesting owner's ViewModelStore, not in the
 * module. Many of these view models take no constructor arguments and pull their dependencies with
 * inject, so those dependencies are resolved at first use rather than at registration.
 */
package app.di

import app.devicemessages.DeviceInstallationViewModel
import deviceselect.DeviceSelectViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The view models of this package's definitions; KoinStarter loads them through
 * locator.getViewModelModule().
 */
class KoinRegistry {
    /**
     * Holds the one instance that callers reach as KoinRegistry.locator; the class has no fields,
     * so this instance exists only to give access to getViewModelModule without building a
     * registry each time.
     */
    companion object {
        /**
         * Built on first access of the companion object; calling KoinRegistry() directly would
         * behave the same, since instances carry no state.
         */
        val locator = KoinRegistry()
    }

    /**
     * Each call runs the module block and returns a new Module that only records the definitions,
     * so no view model is created here. Once the module is loaded, a screen asking for a type
     * declared below gets an instance, while asking for a type that no loaded module declares
     * makes Koin throw at lookup time.
     */
    fun getViewModelModule(): Module = module {
        // The SSO company list resolves its view model through Koin like the other option lists.
        viewModel { sso.SsoCompaniesViewModel() }
        // In the lambda form the block runs with the Scope as receiver and the ParametersHolder as
        // argument, and these registrations ignore both, so parameters a screen passes through
        // parametersOf never reach the view model; view models such as DriverIdUsersViewModel and
        // DrivingBehaviorViewModel get their input afterwards through setInitialInput or
        // setFromArguments.
        viewModel { account.settings.AccountSettingsViewModel() }
        viewModel(definition = ViewModelFactoryG3)
        // In the definition form the factory object itself is the definition: Koin calls its
        // invoke(scope, params) whenever a new instance is needed and files it under the factory's
        // return type. For example, DrivingBehaviorViewModelFactory returns
        // DrivingBehaviorViewModel, so it answers requests for that class.
        viewModel(definition = AccidentVehicleStatesViewModelFactory)
        // The terms screen and the developer list's table test page, which nothing registered
        viewModel(definition = TermsViewModelFactory)
        viewModel(definition = FourthViewModelFactory)
        viewModel(definition = AccountSettingsViewModelFactory)
        viewModel(definition = ApprovalViewModelFactory)
        viewModel(definition = BeaconEventsViewModelFactory)
        viewModel(definition = CategorySearchViewModelFactory)
        viewModel(definition = CheckViewModelFactory)
        // Koin's viewModel definitions hand creation to the requesting owner's ViewModelProvider,
        // so one owner keeps the same instance across configuration changes while separate owners
        // each get their own.
        viewModel { deductions.DeductionsViewModel() }
        // DriverIdUsersViewModel resolves NotificationRepository, UserFilter and UserSorter with
        // lazy inject, so building it here needs none of them; the repository is looked up when
        // initialize() starts the first load, and a missing definition fails at that point rather
        // than at registration.
        viewModel { app.driveridusers.DriverIdUsersViewModel() }
        viewModel { app.rentaltrip.navigation.DateEventViewModel() }
        viewModel { refueling2.RefuelingHistoryViewModel() }
        viewModel { app.telbeno.TelbeNoViewModel() }
        viewModel { app.refueling2.RefuelingViewModel() }
        viewModel { app.devicedetails.nav.DeviceDetailsNavigationViewModel() }
        viewModel { app.devicedetails.nav.DeviceDetailsViewModel() }
        viewModel { reportmenu.ReportMenuViewModel() }
        viewModel { app.machinefilter.MachineFilterViewModel() }
        viewModel { app.tripjournal.ValleVelViewModel() }
        viewModel(definition = CreateUserAdminViewModelFactory)
        viewModel(definition = DailyCheckViewModelFactory)
        viewModel(definition = DeviceRegistrationViewModelFactory)
        viewModel { app.device2.DeviceViewModel() }
        viewModel { workschedule2.WorkScheduleViewModel() }
        viewModel(definition = DevicesViewModelFactory)
        viewModel(definition = EighteenthViewModelFactory)
        viewModel(definition = EighthViewModelFactory)
        viewModel(definition = EleventhViewModelFactory)
        viewModel(definition = DeviceDetailsViewModelFactory)
        viewModel(definition = ExpenseFormViewModelFactory)
        viewModel(definition = ExpensesViewModelFactory)
        viewModel(definition = ExpenseTypeViewModelFactory)
        viewModel(definition = FifteenthViewModelFactory)
        viewModel(definition = FifthViewModelFactory)
        viewModel(definition = FilterViewModelFactory)
        viewModel(definition = FourteenthViewModelFactory)
        viewModel(definition = AllowanceDetailsSummaryViewModelFactory)
        viewModel(definition = HelpViewModelFactory)
        viewModel(definition = ImageLoadViewModelFactory)
        viewModel(definition = InstallSubmitViewModelFactory)
        viewModel { trip.intention.ui.IntentionsViewModel() }
        viewModel(definition = InstallationViewModelFactory)
        viewModel(definition = LocationsViewModelFactory)
        viewModel(definition = MachineAccidentViewModelFactory)
        viewModel(definition = MachineViewModelFactory)
        viewModel { app.rentaltrip.RentalTripViewModel() }
        viewModel { app.rentaltrip.navigation.TripsViewModel() }
        viewModel { app.notificationsettings.NotificationSettingsViewModel() }
        viewModel { option.select.OptionSelectViewModel() }
        viewModel(definition = NinthViewModelFactory)
        viewModel(definition = OptionPickerViewModelFactory)
        viewModel(definition = PassageDetailsViewModelFactory)
        viewModel(definition = PassageViewModelFactory)
        // Koin files definitions by the full class, so app.trips2.TripsViewModel here and
        // app.rentaltrip.navigation.TripsViewModel above are separate entries despite sharing a
        // simple name, and a screen gets whichever one its requested type names.
        viewModel { app.trips2.TripsViewModel() }
        viewModel(definition = ReportedAccidentViewModelFactory)
        viewModel { scan.text.ScanTextViewModel() }
        // The language list and the driver-ID beacons list, which nothing registered
        viewModel { app.language.LanguageViewModel() }
        viewModel { driveridbeacons.DriverIdBeaconsViewModel() }
        viewModel(definition = SecondViewModelFactory)
        viewModel(definition = Settings2ViewModelFactory)
        viewModel(definition = SettingsViewModelFactory)
        viewModel(definition = SeventhViewModelFactory)
        viewModel(definition = SixteenthViewModelFactory)
        viewModel(definition = SixthViewModelFactory)
        // ToolVehiclesListViewModelFactory, like PassageZonesViewModelFactory further down,
        // ignores its scope and parameters and calls the no-argument constructor, so this line
        // behaves the same as a lambda registration of ToolVehiclesListViewModel.
        viewModel(definition = ToolVehiclesListViewModelFactory)
        viewModel(definition = TenthViewModelFactory)
        viewModel(definition = ThirdViewModelFactory)
        viewModel(definition = ThirteenthViewModelFactory)
        viewModel(definition = ThirtiethViewModelFactory)
        viewModel(definition = ThirtyFirstViewModelFactory)
        viewModel(definition = ThirtySecondViewModelFactory)
        viewModel(definition = TicketDetailsViewModelFactory)
        viewModel { app.workorder.ticketdetails.TicketDetailsViewModel() }
        viewModel(definition = TicketTripsViewModelFactory)
        viewModel(definition = ToolHomeLocationsViewModelFactory)
        viewModel(definition = ToolUsersListViewModelFactory)
        viewModel(definition = PassageZonesViewModelFactory)
        viewModel(definition = TripDetailsViewModelFactory)
        viewModel(definition = TripJournalViewModelFactory)
        viewModel(definition = TripSplitViewModelFactory)
        viewModel(definition = TripStateViewModelFactory)
        viewModel(definition = TripsViewModelFactory)
        viewModel(definition = TwentiethViewModelFactory)
        viewModel(definition = TwentyEighthViewModelFactory)
        viewModel(definition = TwentyFifthViewModelFactory)
        viewModel(definition = TwentyFirstViewModelFactory)
        viewModel(definition = TwentyFourthViewModelFactory)
        // Location details (LocationEditViewModel) and the partner assignment's projects and tickets tabs
        viewModel(definition = TwelfthViewModelFactory)
        viewModel { app.partnerprojects.PartnerProjectsViewModel() }
        viewModel { app.partnertickets.PartnerTicketsViewModel() }
        // The partner login sheets' view models (Alnotec, Volvo Finans, Bilreda), which nothing registered
        viewModel { login.LoginViewModel() }
        viewModel { quanetia.PartnerLoginViewModel() }
        viewModel { app.partner2.PartnerViewModel() }
        viewModel(definition = TwentyNinthViewModelFactory)
        viewModel(definition = TwentySecondViewModelFactory)
        viewModel(definition = TwentySixthViewModelFactory)
        viewModel(definition = TwentyThirdViewModelFactory)
        viewModel(definition = ViewModelFactory103)
        viewModel(definition = ViewModelFactory133)
        viewModel(definition = VehiclePhotoRecognitionViewModelFactory)
        viewModel(definition = ViewModelFactory133)
        viewModel(definition = ViewModelFactory143)
        viewModel(definition = ViewModelFactory153)
        viewModel(definition = ViewModelFactory163)
        viewModel(definition = ViewModelFactoryG6)
        viewModel(definition = ViewModelFactory173)
        viewModel(definition = ViewModelFactory183)
        viewModel(definition = ViewModelFactory2)
        viewModel(definition = ViewModelFactory213)
        viewModel(definition = ViewModelFactory223)
        viewModel(definition = ViewModelFactory233)
        viewModel(definition = ViewModelFactory243)
        viewModel(definition = ViewModelFactory253)
        viewModel(definition = CreateUserViewModelFactory)
        viewModel(definition = ViewModelFactory263)
        viewModel(definition = ViewModelFactory293)
        viewModel(definition = ViewModelFactory4)
        viewModel(definition = ViewModelFactory5)
        viewModel(definition = ViewModelFactory6)
        viewModel(definition = ViewModelFactory7)
        viewModel(definition = ViewModelFactory9)
        viewModel(definition = ViewModelFactoryD5)
        viewModel(definition = ViewModelFactoryE0)
        viewModel(definition = ViewModelFactoryE2)
        viewModel(definition = ViewModelFactoryE1)
        viewModel(definition = ViewModelFactoryH4)
        viewModel(definition = ViewModelFactoryE3)
        viewModel(definition = ViewModelFactoryE4)
        viewModel(definition = ViewModelFactoryE5)
        viewModel(definition = ViewModelFactoryE6)
        viewModel(definition = ViewModelFactoryF)
        viewModel(definition = ViewModelFactoryF0)
        viewModel(definition = ViewModelFactoryF1)
        viewModel(definition = ViewModelFactoryF2)
        viewModel(definition = ViewModelFactoryF3)
        viewModel(definition = ViewModelFactoryF4)
        viewModel(definition = ViewModelFactoryF5)
        viewModel(definition = ViewModelFactoryF6)
        viewModel(definition = ViewModelFactoryG1)
        viewModel(definition = ViewModelFactoryG2)
        viewModel(definition = ViewModelFactoryG4)
        viewModel(definition = ViewModelFactoryG5)
        viewModel(definition = ViewModelFactoryH)
        viewModel(definition = ViewModelFactoryH1)
        viewModel(definition = ViewModelFactoryH2)
        viewModel(definition = ViewModelFactoryH3)
        viewModel(definition = ViewModelFactoryH5)
        viewModel(definition = WorkOrderTemplateViewModelFactory)
        // The work orders' overview (its status tabs and filter header), which no factory here builds
        viewModel { workorders.WorkOrderViewModel() }
        // My tools' and tool installation's screens: view models that no registration here named
        viewModel(definition = ViewModelFactory313)
        viewModel(definition = ViewModelFactoryH0)
        viewModel { app.tooldetails.ToolDetailsViewModel() }
        viewModel { app.scantool.ScanToolViewModel() }
        viewModel { app.toollink.ToolLinkViewModel() }
        viewModel { toollink.ToolLinkDetailsViewModel() }
        viewModel { app.mapoverlay2.IntSignalViewModel() }
        // The tip sheet (TipFragment) that the scan screens show before scanning
        viewModel { tipinput.TipInputViewModel() }
        // Installation screens' view models that no factory here builds
        viewModel { DeviceInstallationViewModel() }
        viewModel { DeviceSelectViewModel() }
        viewModel(definition = NineteenthViewModelFactory)
        viewModel(definition = TwentySeventhViewModelFactory)
        viewModel(definition = VehiclePhotoViewModelFactory)
        viewModel { installation2.InstallationViewModel() }
        viewModel { replacedevice.ReplaceDeviceVehicleInfoViewModel() }
        // My car's device screen (moving and replacing the car's device), which nothing registered
        viewModel { app.devicedetails.nav.DeviceDetailsViewModel() }
        viewModel { app.devicedetails.nav.DeviceDetailsNavigationViewModel() }
        // The installation's scan tab, replace device and its scan, and the vehicle and fuel type pickers
        viewModel { app.navigation2.DeviceShelfViewModel() }
        viewModel { replacedevice.ReplaceDeviceViewModel() }
        viewModel { app.device.imei.ImeiEntryViewModel() }
        viewModel { app.vehicletype.VehicleTypeViewModel() }
        viewModel { app.fueltype.FuelTypeViewModel() }
        viewModel(definition = ViewModelFactory1)
        viewModel(definition = ViewModelFactoryE)
        viewModel { app.ralrevex.RalreVexViewModel() }
        // Screens of vehicle control whose view models no factory here builds
        viewModel { app.vehiclecontrol.VehicleControlViewModel() }
        viewModel { app.vehiclecontrol2.VehicleServicesViewModel() }
        viewModel { app.maintenance2.InspectionListViewModel() }
        viewModel { app.vehiclemaintenance.VehicleMaintenanceViewModel() }
        // maintenance.VehicleMaintenanceViewModel and
        // app.vehiclemaintenance.VehicleMaintenanceViewModel above are different classes, so each
        // keeps its own entry and screens must import the one they mean.
        viewModel { maintenance.VehicleMaintenanceViewModel() }
        viewModel { servicebook.VehicleControlServiceBookViewModel() }
        viewModel { app.vehicle.setup.VehicleSetupViewModel() }
        viewModel { app.maintenance.MaintenanceUserViewModel() }
        // Machines and driver-ID light: their factories, and the screens' view models that no factory builds
        viewModel(definition = ViewModelFactory8)
        viewModel(definition = ViewModelFactory203)
        viewModel(definition = ViewModelFactory283)
        // DriverLightViewModelFactory builds driverlight.DriverLightViewModel and
        // DriverLightUiViewModelFactory builds driverlight.ui.DriverLightViewModel; because they
        // are different classes both stay registered, and the package a screen imports decides
        // which one it receives.
        viewModel(definition = DriverLightViewModelFactory)
        viewModel(definition = DriverLightUiViewModelFactory)
        viewModel(definition = ViewModelFactory123)
        viewModel { app.machines.MachinesViewModel() }
        viewModel { app.machinedetails.MachineDetailsViewModel() }
        // Driving behaviour and temperature: their factories, and the screens' view models that no factory builds
        viewModel(definition = ViewModelFactory113)
        viewModel(definition = ViewModelFactory273)
        // DrivingBehaviorViewModel injects DrivingBehaviorApi lazily and first touches it when a
        // load starts, which happens only after setFromArguments has supplied a behaviour type, so
        // the API must be registered by then. When the owner's ViewModelStore is cleared, its
        // onCleared disposes any load still running.
        viewModel(definition = DrivingBehaviorViewModelFactory)
        viewModel(definition = ViewModelFactoryG0)
        viewModel(definition = SeventeenthViewModelFactory)
        viewModel(definition = FilterOptionsViewModelFactory)
        viewModel { temperature.TemperatureViewModel() }
        // My fleet's screens: the machines list, the to-dos and their filters, and the incorrect refuelling
        viewModel { app.fleet.FleetMachinesViewModel() }
        viewModel { app.todoslist.TodosListViewModel() }
        viewModel { filter.FilterViewModel() }
        viewModel { di.FleetFilterViewModel() }
        viewModel(definition = ViewModelFactoryG)
        // The odometer calibration sheets' view models that no registration here named
        viewModel(definition = ViewModelFactory3)
        viewModel(definition = ViewModelFactory193)
        viewModel { map2.OdometerCalibrationViewModel() }
        viewModel { trips3.CalculatorViewModel() }
        viewModel { app.journal.viewmodel.MileageViewModel() }
        viewModel { odometer2.OdometerViewModel() }
    }
}
