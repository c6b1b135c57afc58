/*
 * Supplies the body of a Koin module that registers a long list of view-model classes, each as a
 * factory definition whose lambda calls the class's no-argument constructor. KoinModuleSetup is an
 * internal object with no fields that implements (Module) -> Unit, so code in the same compilation
 * module calls it with a Module to add the definitions. Because Kotlin treats non-literal function
 * values with and without a receiver as interchangeable, it can also be passed where a Module.()
 * -> Unit declaration is expected. Registration constructs nothing: each lambda runs only when its
 * class is resolved, and again on every resolution. No definition reads another, so the list has
 * no required order.
 */
package app.di

import app.rental.RentalVehicleViewModel
import app.tripdetails.TripDetailsViewModel
import app.dashboard.DashboardViewModel
import trips.TripListViewModel
import app.telbeno.TelbeNoViewModel
import locations.LocationsViewModel
import machines.MachinesViewModel
import app.mapoverlay.MachineMapViewModel
import app.fleet.machine.FleetManagerViewModel
import rental.machines.RentalMachinesViewModel
import settings.SettingsViewModel
import app.device2.VehicleLoginViewModel
import driveridbeacons.DriverIdBeaconsViewModel
import driveridbeacons.BeaconEventsViewModel
import app.driveridusers.DriverIdUsersViewModel
import temperature.TemperatureViewModel
import app.notifications.NotificationViewModel
import app.notifications.inbox.NotificationsInboxViewModel
import sensorsfilter.FilterOptionsViewModel
import app.modules.ModulesListViewModel
import statistics.StatisticsViewModel
import rentalmachines.RentalEventViewModel
import garverix.AllowanceDetailsSummaryViewModel
import expenses.select.ExpenseTypeViewModel
import expenses.ExpensesViewModel
import expenseform.ExpenseFormViewModel
import app.tripsplit.TripSplitViewModel
import drivingbehavior.DrivingBehaviorViewModel
import approval.ApprovalViewModel
import app.telbeno.EventViewModel
import deductions.DeductionsViewModel
import installation.InstallationViewModel
import deductions.DeductionSummaryViewModel
import login.LoginViewModel
import location.LocationViewModel
import vallevel.location.LocationEditViewModel
import odometer.OdometerCalibrationViewModel
import app.partnerprojects.PartnerProjectsViewModel
import tickets.TicketDetailsViewModel
import app.ticketlist.TicketListViewModel
import app.todoslist.TodosListViewModel
import app.tools2.ToolsViewModel
import app.tooldetails.ToolDetailsViewModel
import app.ralrevex.RalreVexViewModel
import refueling.RefuelingViewModel
import terms.TermsViewModel
import help.HelpViewModel
import adminusers.AdminUsersListViewModel
import device.DeviceViewModel
import app.rentaltrip.navigation.DateEventViewModel
import profile.ProfileViewModel
import account.AccountViewModel
import password.ChangePasswordViewModel
import app.registration.RegistrationViewModel
import onboarding.OnboardingViewModel
import permissions.PermissionsViewModel
import app.language.LanguageViewModel
import units.UnitsViewModel
import privacy.PrivacyViewModel
import feedback.FeedbackViewModel
import about.AboutViewModel
import licenses.LicensesViewModel
import splash.SplashViewModel
import mainmenu.MainMenuViewModel
import search.SearchViewModel
import favorites.FavoritesViewModel
import history.HistoryViewModel
import calendar.CalendarViewModel
import reminders.RemindersViewModel
import reservations.ReservationsViewModel
import reservationdetails.ReservationDetailsViewModel
import app.booking.BookingViewModel
import bookingconfirmation.BookingConfirmationViewModel
import tripedit.TripEditViewModel
import drivers.DriversViewModel
import driverdetails.DriverDetailsViewModel
import drivergroups.DriverGroupsViewModel
import tripmap.TripMapViewModel
import vehicles.VehiclesViewModel
import vehicledetails.VehicleDetailsViewModel
import vehiclegroups.VehicleGroupsViewModel
import vehicleassignment.VehicleAssignmentViewModel
import tripcategories.TripCategoriesViewModel
import tripexport.TripExportViewModel
import tripexport.TripExportSettingsViewModel
import tripmerge.TripMergeViewModel
import tripnotes.TripNotesViewModel
import tripsummary.TripSummaryViewModel
import geofences.GeofencesViewModel
import geofencedetails.GeofenceDetailsViewModel
import geofenceevents.GeofenceEventsViewModel
import alerts.AlertsViewModel
import alertrules.AlertRulesViewModel
import alertrules.AlertRuleEditViewModel
import reports.ReportsViewModel
import reportdetails.ReportDetailsViewModel
import reportschedule.ReportScheduleViewModel
import maintenance.MaintenanceViewModel
import maintenancedetails.MaintenanceDetailsViewModel
import servicebook.ServiceBookViewModel
import inspections.InspectionsViewModel
import inspectiondetails.InspectionDetailsViewModel
import checklists.ChecklistsViewModel
import checklistdetails.ChecklistDetailsViewModel
import damages.DamagesViewModel
import damagereport.DamageReportViewModel
import documents.DocumentsViewModel
import documentviewer.DocumentViewerViewModel
import documentviewer.DocumentUploadViewModel
import fuelcards.FuelCardsViewModel
import fuellog.FuelLogViewModel
import chargingsessions.ChargingSessionsViewModel
import chargingstations.ChargingStationsViewModel
import tires.TiresViewModel
import tirechange.TireChangeViewModel
import app.journal.viewmodel.MileageViewModel
import mileagereport.MileageReportViewModel
import worktime.WorkTimeViewModel
import worktimeedit.WorkTimeEditViewModel
import shifts.ShiftsViewModel
import absences.AbsencesViewModel
import timesheets.TimesheetsViewModel
import app.projects.ProjectsViewModel
import projectdetails.ProjectDetailsViewModel
import customers.CustomersViewModel
import customerdetails.CustomerDetailsViewModel
import orders.OrdersViewModel
import orderdetails.OrderDetailsViewModel
import tasks.TasksViewModel
import taskdetails.TaskDetailsViewModel
import messages.MessagesViewModel
import chat.ChatViewModel
import chat.ChatListViewModel
import contacts.ContactsViewModel
import sensors.SensorsViewModel
import sensordetails.SensorDetailsViewModel
import trackers.TrackersViewModel
import trackerdetails.TrackerDetailsViewModel
import pairing.PairingViewModel
import bluetooth.BluetoothViewModel
import firmware.FirmwareUpdateViewModel
import diagnostics.DiagnosticsViewModel
import faultcodes.FaultCodesViewModel
import battery.BatteryViewModel
import ignition.IgnitionViewModel
import immobilizer.ImmobilizerViewModel
import livetracking.LiveTrackingViewModel
import playback.PlaybackViewModel
import routes.RoutesViewModel
import routeplanner.RoutePlannerViewModel
import stops.StopsViewModel
import navigation.NavigationViewModel
import addresses.AddressesViewModel
import addresspicker.AddressPickerViewModel
import places.PlacesViewModel
import parking.ParkingViewModel
import tolls.TollsViewModel
import fines.FinesViewModel
import insurance.InsuranceViewModel
import leasing.LeasingViewModel
import contracts.ContractsViewModel
import costs.CostsViewModel
import costdetails.CostDetailsViewModel
import invoices.InvoicesViewModel
import invoicedetails.InvoiceDetailsViewModel
import receipts.ReceiptsViewModel
import receiptscan.ReceiptScanViewModel
import payments.PaymentsViewModel
import billing.BillingViewModel
import subscription.SubscriptionViewModel
import tenants.TenantsViewModel
import tenantsettings.TenantSettingsViewModel
import users.UsersViewModel
import userdetails.UserDetailsViewModel
import roles.RolesViewModel
import invitations.InvitationsViewModel
import teams.TeamsViewModel
import departments.DepartmentsViewModel
import costcenters.CostCentersViewModel
import poolcars.PoolCarsViewModel
import keybox.KeyBoxViewModel
import handover.HandoverViewModel
import returns.VehicleReturnViewModel
import returns.ReturnChecklistViewModel
import equipment.EquipmentViewModel
import equipmentdetails.EquipmentDetailsViewModel
import attachments.AttachmentsViewModel
import photos.PhotosViewModel
import signature.SignatureViewModel
import scanner.ScannerViewModel
import qrcode.QrCodeViewModel
import nfc.NfcViewModel
import export.ExportViewModel
import dataimport.DataImportViewModel
import sync.SyncViewModel
import offline.OfflineModeViewModel
import logs.LogsViewModel
import support.SupportViewModel
import faq.FaqViewModel
import tutorial.TutorialViewModel
import widgets.WidgetsViewModel
import shortcuts.ShortcutsViewModel
import appearance.AppearanceViewModel
import sounds.SoundsViewModel
import pushsettings.PushSettingsViewModel
import emailsettings.EmailSettingsViewModel
import security.SecurityViewModel
import pincode.PinCodeViewModel
import biometrics.BiometricsViewModel
import logout.LogoutViewModel
import org.koin.core.module.Module

// Registers each type as a factory definition in the root scope.
internal object KoinModuleSetup : (Module) -> Unit {
    /**
     * Changes the given Module by adding one definition per line, and returns Unit. Apply it once
     * per module. A second call on the same Module, or loading two modules both filled by it,
     * registers every class again under the same keys. Whether Koin then rejects the duplicate or
     * lets the later definition replace the earlier one depends on the application's override
     * setting. The object keeps no record of modules it has already filled.
     */
    override fun invoke(module: Module) {
        // Koin infers the factory's type argument from the lambda's return type, so this
        // definition is keyed by exactly RentalVehicleViewModel, with no qualifier and no extra
        // bound types. A caller has to request that concrete class. A request for a supertype such
        // as ViewModel, or for an interface the class implements, matches none of the definitions
        // in this list.
        module.factory { RentalVehicleViewModel() }
        // A factory caches nothing: two resolutions of TripDetailsViewModel give two distinct
        // objects, each starting from whatever its constructor sets up. If two callers need to
        // share state through one instance, whoever holds the first instance has to pass it on,
        // since this definition never returns an earlier one.
        module.factory { TripDetailsViewModel() }
        module.factory { DashboardViewModel() }
        // Each lambda runs with the resolving Scope as receiver and receives the resolution
        // parameters, and every lambda in this list ignores both. Values passed with parametersOf
        // when resolving TripListViewModel or any other class here are dropped without error,
        // because the constructors called take no arguments.
        module.factory { TripListViewModel() }
        module.factory { TelbeNoViewModel() }
        // To give LocationsViewModel or any of these classes a constructor dependency, the lambda
        // itself must supply it, for example LocationsViewModel(get()), with a matching definition
        // registered elsewhere. A plain lambda like this one does not fill constructor parameters
        // on its own, and this line stops compiling until the call is updated.
        module.factory { LocationsViewModel() }
        module.factory { MachinesViewModel() }
        module.factory { MachineMapViewModel() }
        module.factory { FleetManagerViewModel() }
        module.factory { RentalMachinesViewModel() }
        module.factory { SettingsViewModel() }
        // The constructor runs inside the lambda, so an exception it throws surfaces at the moment
        // VehicleLoginViewModel is resolved, not while this function registers definitions. A
        // failing constructor therefore goes unnoticed when the module is loaded.
        module.factory { VehicleLoginViewModel() }
        module.factory { DriverIdBeaconsViewModel() }
        module.factory { BeaconEventsViewModel() }
        module.factory { DriverIdUsersViewModel() }
        module.factory { TemperatureViewModel() }
        module.factory { NotificationViewModel() }
        module.factory { NotificationsInboxViewModel() }
        module.factory { FilterOptionsViewModel() }
        module.factory { ModulesListViewModel() }
        module.factory { StatisticsViewModel() }
        module.factory { RentalEventViewModel() }
        module.factory { AllowanceDetailsSummaryViewModel() }
        module.factory { ExpenseTypeViewModel() }
        module.factory { ExpensesViewModel() }
        module.factory { ExpenseFormViewModel() }
        module.factory { TripSplitViewModel() }
        module.factory { DrivingBehaviorViewModel() }
        module.factory { ApprovalViewModel() }
        // This is the EventViewModel from app.telbeno, chosen by the import. Definitions are
        // keyed by the full class, so a same-named class in another package would be a separate
        // key. It would need its own line, and an import alias if both are used in this file.
        module.factory { EventViewModel() }
        module.factory { DeductionsViewModel() }
        module.factory { InstallationViewModel() }
        module.factory { DeductionSummaryViewModel() }
        // Deleting a line leaves that class without a definition from this object. Code that later
        // resolves it still compiles, because lookups happen by type at runtime, and it fails only
        // then with Koin's missing-definition exception. Search for get, inject and viewModel
        // calls on a class before removing its line.
        module.factory { LoginViewModel() }
        module.factory { LocationViewModel() }
        module.factory { LocationEditViewModel() }
        module.factory { OdometerCalibrationViewModel() }
        module.factory { PartnerProjectsViewModel() }
        module.factory { TicketDetailsViewModel() }
        module.factory { TicketListViewModel() }
        module.factory { TodosListViewModel() }
        module.factory { ToolsViewModel() }
        module.factory { ToolDetailsViewModel() }
        module.factory { RalreVexViewModel() }
        module.factory { RefuelingViewModel() }
        module.factory { TermsViewModel() }
        module.factory { HelpViewModel() }
        module.factory { AdminUsersListViewModel() }
        module.factory { DeviceViewModel() }
        module.factory { DateEventViewModel() }
        module.factory { ProfileViewModel() }
        module.factory { AccountViewModel() }
        module.factory { ChangePasswordViewModel() }
        module.factory { RegistrationViewModel() }
        module.factory { OnboardingViewModel() }
        module.factory { PermissionsViewModel() }
        module.factory { LanguageViewModel() }
        module.factory { UnitsViewModel() }
        module.factory { PrivacyViewModel() }
        module.factory { FeedbackViewModel() }
        module.factory { AboutViewModel() }
        module.factory { LicensesViewModel() }
        // The position of a line has no runtime effect, since lookup goes by class key and the
        // definitions do not depend on one another. A new class can be added anywhere, as long as
        // it is not already registered elsewhere in the list.
        module.factory { SplashViewModel() }
        module.factory { MainMenuViewModel() }
        module.factory { SearchViewModel() }
        module.factory { FavoritesViewModel() }
        module.factory { HistoryViewModel() }
        module.factory { CalendarViewModel() }
        module.factory { RemindersViewModel() }
        module.factory { ReservationsViewModel() }
        module.factory { ReservationDetailsViewModel() }
        module.factory { BookingViewModel() }
        module.factory { BookingConfirmationViewModel() }
        module.factory { TripEditViewModel() }
        module.factory { DriversViewModel() }
        module.factory { DriverDetailsViewModel() }
        module.factory { DriverGroupsViewModel() }
        module.factory { TripMapViewModel() }
        module.factory { VehiclesViewModel() }
        module.factory { VehicleDetailsViewModel() }
        module.factory { VehicleGroupsViewModel() }
        module.factory { VehicleAssignmentViewModel() }
        module.factory { TripCategoriesViewModel() }
        // TripExportViewModel and TripExportSettingsViewModel come from the same package but are
        // separate classes. Each needs its own line, and each resolves on its own: resolving one
        // never creates or touches the other.
        module.factory { TripExportViewModel() }
        module.factory { TripExportSettingsViewModel() }
        module.factory { TripMergeViewModel() }
        module.factory { TripNotesViewModel() }
        module.factory { TripSummaryViewModel() }
        module.factory { GeofencesViewModel() }
        module.factory { GeofenceDetailsViewModel() }
        module.factory { GeofenceEventsViewModel() }
        module.factory { AlertsViewModel() }
        module.factory { AlertRulesViewModel() }
        module.factory { AlertRuleEditViewModel() }
        // Each line only stores a definition object in the module, so the cost of this function
        // grows with the length of the list, not with what the constructors do. Heavy work added
        // to a constructor slows the resolution of that class, not module loading.
        module.factory { ReportsViewModel() }
        module.factory { ReportDetailsViewModel() }
        module.factory { ReportScheduleViewModel() }
        module.factory { MaintenanceViewModel() }
        module.factory { MaintenanceDetailsViewModel() }
        module.factory { ServiceBookViewModel() }
        module.factory { InspectionsViewModel() }
        module.factory { InspectionDetailsViewModel() }
        module.factory { ChecklistsViewModel() }
        module.factory { ChecklistDetailsViewModel() }
        module.factory { DamagesViewModel() }
        module.factory { DamageReportViewModel() }
        module.factory { DocumentsViewModel() }
        module.factory { DocumentViewerViewModel() }
        module.factory { DocumentUploadViewModel() }
        module.factory { FuelCardsViewModel() }
        module.factory { FuelLogViewModel() }
        module.factory { ChargingSessionsViewModel() }
        module.factory { ChargingStationsViewModel() }
        module.factory { TiresViewModel() }
        module.factory { TireChangeViewModel() }
        module.factory { MileageViewModel() }
        module.factory { MileageReportViewModel() }
        module.factory { WorkTimeViewModel() }
        module.factory { WorkTimeEditViewModel() }
        module.factory { ShiftsViewModel() }
        module.factory { AbsencesViewModel() }
        module.factory { TimesheetsViewModel() }
        module.factory { ProjectsViewModel() }
        module.factory { ProjectDetailsViewModel() }
        module.factory { CustomersViewModel() }
        module.factory { CustomerDetailsViewModel() }
        module.factory { OrdersViewModel() }
        module.factory { OrderDetailsViewModel() }
        module.factory { TasksViewModel() }
        module.factory { TaskDetailsViewModel() }
        module.factory { MessagesViewModel() }
        module.factory { ChatViewModel() }
        module.factory { ChatListViewModel() }
        module.factory { ContactsViewModel() }
        module.factory { SensorsViewModel() }
        module.factory { SensorDetailsViewModel() }
        module.factory { TrackersViewModel() }
        module.factory { TrackerDetailsViewModel() }
        module.factory { PairingViewModel() }
        module.factory { BluetoothViewModel() }
        module.factory { FirmwareUpdateViewModel() }
        module.factory { DiagnosticsViewModel() }
        module.factory { FaultCodesViewModel() }
        module.factory { BatteryViewModel() }
        module.factory { IgnitionViewModel() }
        module.factory { ImmobilizerViewModel() }
        // Koin holds no reference to the instances a factory creates, so a LiveTrackingViewModel
        // obtained here is released only when its caller drops it. Any cleanup it needs falls to
        // that caller, not to Koin.
        module.factory { LiveTrackingViewModel() }
        module.factory { PlaybackViewModel() }
        module.factory { RoutesViewModel() }
        module.factory { RoutePlannerViewModel() }
        module.factory { StopsViewModel() }
        module.factory { NavigationViewModel() }
        module.factory { AddressesViewModel() }
        module.factory { AddressPickerViewModel() }
        module.factory { PlacesViewModel() }
        module.factory { ParkingViewModel() }
        module.factory { TollsViewModel() }
        module.factory { FinesViewModel() }
        module.factory { InsuranceViewModel() }
        module.factory { LeasingViewModel() }
        module.factory { ContractsViewModel() }
        module.factory { CostsViewModel() }
        module.factory { CostDetailsViewModel() }
        module.factory { InvoicesViewModel() }
        module.factory { InvoiceDetailsViewModel() }
        module.factory { ReceiptsViewModel() }
        module.factory { ReceiptScanViewModel() }
        module.factory { PaymentsViewModel() }
        module.factory { BillingViewModel() }
        module.factory { SubscriptionViewModel() }
        module.factory { TenantsViewModel() }
        module.factory { TenantSettingsViewModel() }
        module.factory { UsersViewModel() }
        module.factory { UserDetailsViewModel() }
        module.factory { RolesViewModel() }
        module.factory { InvitationsViewModel() }
        module.factory { TeamsViewModel() }
        module.factory { DepartmentsViewModel() }
        module.factory { CostCentersViewModel() }
        module.factory { PoolCarsViewModel() }
        module.factory { KeyBoxViewModel() }
        module.factory { HandoverViewModel() }
        // VehicleReturnViewModel and ReturnChecklistViewModel are imported from the returns
        // package. The key is the class, so moving either class to another package requires
        // changing only its import, not this line.
        module.factory { VehicleReturnViewModel() }
        module.factory { ReturnChecklistViewModel() }
        module.factory { EquipmentViewModel() }
        module.factory { EquipmentDetailsViewModel() }
        module.factory { AttachmentsViewModel() }
        module.factory { PhotosViewModel() }
        module.factory { SignatureViewModel() }
        module.factory { ScannerViewModel() }
        module.factory { QrCodeViewModel() }
        module.factory { NfcViewModel() }
        module.factory { ExportViewModel() }
        module.factory { DataImportViewModel() }
        module.factory { SyncViewModel() }
        module.factory { OfflineModeViewModel() }
        module.factory { LogsViewModel() }
        module.factory { SupportViewModel() }
        module.factory { FaqViewModel() }
        module.factory { TutorialViewModel() }
        module.factory { WidgetsViewModel() }
        module.factory { ShortcutsViewModel() }
        module.factory { AppearanceViewModel() }
        module.factory { SoundsViewModel() }
        module.factory { PushSettingsViewModel() }
        module.factory { EmailSettingsViewModel() }
        module.factory { SecurityViewModel() }
        module.factory { PinCodeViewModel() }
        module.factory { BiometricsViewModel() }
        // No check follows the list. A class that was never added, or whose constructor fails, is
        // found only when it is first resolved, or when a test resolves every class registered
        // here.
        module.factory { LogoutViewModel() }
    }
}
