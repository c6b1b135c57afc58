/*
 * Builds a single Koin module that maps dialog, notifier and error-handling interfaces to concrete
 * classes, reachable only through the companion's getModule(). MessageManager is bound as one
 * shared AlertDialogs, and every other type is a factory that builds a new object on each lookup.
 * Constructor arguments come from get(), which looks up each parameter type in the running Koin
 * graph. The module must be loaded into Koin before any of these types is requested.
 */
package app.di

import app.account.dialogs.AccountDialogs
import app.account.dialogs.MessageDialogs as AccountDialogsImpl
import app.auth.dialog.AuthMessages
import app.auth.dialog.AuthMessagesImpl
import app.beacon.BeaconDialogPresenter
import app.beacon.BeaconDialogs
import app.billing.BillingOperations
import app.billing.InstallationDialogController
import app.dailycheck2.DailyCheckNotifier
import app.dailycheck2.DailyCheckNotifierImpl
import app.dialog.AlertDialogs
import app.dialog.MessageManager
import app.dialogs.VehicleLoginDialogs
import app.dialogs.VehicleLoginDialogsImpl
import app.dialogs2.WorkOrderDialogs
import app.dialogs2.WorkOrderDialogsImpl
import app.dialogs3.DialogPresenter
import app.dialogs3.MessageDialogPresenter
import app.dialogs4.CarDialogs
import app.dialogs4.CarDialogsImpl
import app.driver.dialog.DriverDialogs
import app.driver.dialog.DriverDialogsImpl
import app.driving.dialog.DrivingDialogs
import app.driving.dialog.DrivingDialogsImpl
import app.errorhandling.ErrorHandler
import app.location3.LocationDialogs
import app.location3.LocationDialogsImpl
import app.maintenance.dialogs.MaintenanceDialogs
import app.maintenance.dialogs.MaintenanceDialogsImpl
import app.map.dialog.MapDialogs
import app.map.dialog.MapTypeDialog
import app.messaging.dialog.MessageDialogs
import app.messaging.dialog.MessageDialogsImpl
import app.partnerreport.PartnerReportNotifier
import app.partnerreport.PartnerReportNotifierImpl
import app.sensor.naming.NameDialogLauncher
import app.sensor.naming.SensorNameDialog
import app.tools.dialogs.DefaultToolDialogs
import app.tools.dialogs.ToolDialogs
import app.update.UpdatePrompter
import app.update.UpdatePrompterImpl
import app.workschedule.WorkScheduleMessages
import app.workschedule.WorkScheduleMessagesImpl
import dialogs.DialogHost
import dialogs.TripDialogs
import dialogs2.PartnerAuthDialogs
import dialogs2.PartnerAuthDialogsImpl
import app.dialogs5.PermissionDialogs
import app.dialogs5.PermissionDialogsImpl
import machine.accident.MachineAccidentDialogs
import machine.accident.MachineAccidentDialogsImpl
import org.koin.core.module.Module
import org.koin.dsl.module
import warning.dialog.WarningDisplay
import warning.dialog.WarningPresenter

/**
 * Has no state of its own. It only exposes the file-private module through its companion.
 */
class KoinModules {
    companion object {
        /**
         * Returns the same Module instance on every call, because it reads the one top-level val.
         */
        fun getModule(): Module = module
    }
}

/**
 * Each interface here is bound exactly once, so no definition overrides another. A missing
 * dependency of any implementation only fails when that type is first resolved, not when the
 * module is loaded.
 */
private val module: Module = module {
    // Declared with single, so every consumer shares the one AlertDialogs created on the first
    // lookup.
    single<MessageManager> { AlertDialogs(get()) }
    // Declared with factory, so each injection gets a fresh handler. The two get() calls are
    // resolved by the constructor's parameter types.
    factory<ErrorHandler> { app.errorhandling.DefaultErrorHandler(get(), get()) }
    factory<LocationDialogs> { LocationDialogsImpl(get()) }
    factory<MaintenanceDialogs> { MaintenanceDialogsImpl(get()) }
    factory<VehicleLoginDialogs> { VehicleLoginDialogsImpl(get(), get()) }
    factory<MessageDialogs> { MessageDialogsImpl(get()) }
    factory<DailyCheckNotifier> { DailyCheckNotifierImpl(get()) }
    factory<MapDialogs> { MapTypeDialog(get(), get()) }
    // Asking for DialogHost yields a new TripDialogs, which needs three dependencies resolved from
    // the graph.
    factory<DialogHost> { TripDialogs(get(), get(), get()) }
    factory<DriverDialogs> { DriverDialogsImpl(get()) }
    factory<BeaconDialogs> { BeaconDialogPresenter(get()) }
    factory<PermissionDialogs> { PermissionDialogsImpl(get()) }
    factory<WarningPresenter> { WarningDisplay(get()) }
    factory<WorkOrderDialogs> { WorkOrderDialogsImpl(get()) }
    factory<DialogPresenter> { MessageDialogPresenter(get()) }
    factory<MachineAccidentDialogs> { MachineAccidentDialogsImpl(get()) }
    // Asking for BillingOperations yields a new InstallationDialogController each time.
    factory<BillingOperations> { InstallationDialogController(get(), get(), get()) }
    factory<CarDialogs> { CarDialogsImpl(get(), get()) }
    factory<DrivingDialogs> { DrivingDialogsImpl(get()) }
    factory<ToolDialogs> { DefaultToolDialogs(get(), get()) }
    // AccountDialogsImpl is an import alias for app.account.dialogs.MessageDialogs. It is a
    // different type from the app.messaging.dialog.MessageDialogs bound above.
    factory<AccountDialogs> { AccountDialogsImpl(get()) }
    factory<AuthMessages> { AuthMessagesImpl(get(), get()) }
    factory<PartnerReportNotifier> { PartnerReportNotifierImpl(get(), get(), get()) }
    factory<PartnerAuthDialogs> { PartnerAuthDialogsImpl(get()) }
    factory<UpdatePrompter> { UpdatePrompterImpl(get()) }
    factory<WorkScheduleMessages> { WorkScheduleMessagesImpl(get(), get()) }
    factory<NameDialogLauncher> { SensorNameDialog(get()) }
}
