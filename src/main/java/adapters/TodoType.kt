package adapters

import app.fleet2.WarningType

import app.fleet2.AlertResolution

import app.machines3.ButtonsDirection

import app.machines3.ResolvingType

import app.machines3.TodoResolvingTypeContainer

import app.i18n.normalize

/**
 * Titles are the enum names in upper camel case, returned as is without normalize.
 */
fun WarningType.typeTitle(): String = when (this) {
    WarningType.unspecified -> "Unspecified"
    WarningType.importTodo -> "ImportTodo"
    WarningType.serviceSetup -> "ServiceSetup"
    WarningType.leasingPeriodEnds -> "LeasingPeriodEnds"
    WarningType.tireChangeAlert -> "TireChangeAlert"
    WarningType.leasingPeriodHasEnded -> "LeasingPeriodHasEnded"
    WarningType.deviceUnplugged -> "DeviceUnplugged"
    WarningType.leasingDistanceOverUse -> "LeasingDistanceOverUse"
    WarningType.leasingDistanceUnderUse -> "LeasingDistanceUnderUse"
    WarningType.vehicleLowUsage -> "VehicleLowUsage"
    WarningType.refuelingTankOverfilled -> "RefuelingTankOverfilled"
    WarningType.deviceNoCommunication -> "DeviceNoCommunication"
    WarningType.unclearValleVel -> "UnclearValleVel"
    WarningType.reportedAccident -> "ReportedAccident"
    WarningType.lowVehicleBatteryLevel -> "LowVehicleBatteryLevel"
    WarningType.dashboardAlarm -> "DashboardAlarm"
    WarningType.vehicleMissingInfo -> "VehicleMissingInfo"
    WarningType.inspectionDrivingBanBecauseOfInspection -> "InspectionDrivingBanBecauseOfInspection"
    WarningType.inspectionNeededBookInspection -> "InspectionNeededBookInspection"
    WarningType.vehicleDisposed -> "VehicleDisposed"
    WarningType.inspectionDrivingBanBecauseOfTimePassed -> "InspectionDrivingBanBecauseOfTimePassed"
    WarningType.newCompany -> "NewCompany"
    WarningType.inspectionRemarkAtInspection -> "InspectionRemarkAtInspection"
    WarningType.serviceNeededByRemarkAtInspectionWithoutRebooking -> "ServiceNeededByRemarkAtInspectionWithoutRebooking"
    WarningType.serviceNeededBookService -> "ServiceNeededBookService"
    WarningType.serviceNotReportedService -> "ServiceNotReportedService"
}

/**
 * Cases fall into four groups: no resolving, one button text, allowedAdvanced with no texts, and
 * two button texts. Arguments left out take the container's default parameter values.
 */
fun WarningType.typeButtons(): TodoResolvingTypeContainer = when (this) {
    // These four types are built with notAllowed alone, so every other container argument keeps
    // its default.
    WarningType.unspecified, WarningType.importTodo,
    WarningType.vehicleMissingInfo, WarningType.newCompany ->
        TodoResolvingTypeContainer(ResolvingType.notAllowed)

    // Two buttons in the default direction: a setup_service button and a skip button.
    WarningType.serviceSetup ->
        TodoResolvingTypeContainer(ResolvingType.allowed, "setup_service".normalize(), "skip".normalize())

    // These ten types share a single button whose text comes from the got_it key.
    WarningType.leasingPeriodEnds, WarningType.tireChangeAlert, WarningType.leasingPeriodHasEnded,
    WarningType.deviceUnplugged, WarningType.leasingDistanceOverUse, WarningType.leasingDistanceUnderUse,
    WarningType.vehicleLowUsage, WarningType.deviceNoCommunication,
    WarningType.lowVehicleBatteryLevel, WarningType.dashboardAlarm ->
        TodoResolvingTypeContainer(ResolvingType.allowed, "my_fleet_todo_resolve_button_got_it".normalize())

    // allowedAdvanced carries no button texts, unlike every allowed case.
    WarningType.refuelingTankOverfilled, WarningType.unclearValleVel,
    WarningType.reportedAccident ->
        TodoResolvingTypeContainer(ResolvingType.allowedAdvanced)

    // The three inspection types share the book_reinspection and report_reinspection pair, stacked
    // vertically.
    WarningType.inspectionDrivingBanBecauseOfInspection, WarningType.inspectionDrivingBanBecauseOfTimePassed,
    WarningType.inspectionRemarkAtInspection ->
        TodoResolvingTypeContainer(ResolvingType.allowed, "book_reinspection".normalize(), "report_reinspection".normalize(), ButtonsDirection.vertical)

    // Same vertical layout as the case above, with the inspection keys in place of the
    // reinspection keys.
    WarningType.inspectionNeededBookInspection ->
        TodoResolvingTypeContainer(ResolvingType.allowed, "book_inspection".normalize(), "report_inspection".normalize(), ButtonsDirection.vertical)

    // Correct and not-correct buttons in the default direction, the only two-button pair besides
    // serviceSetup that is not vertical.
    WarningType.vehicleDisposed ->
        TodoResolvingTypeContainer(ResolvingType.allowed, "my_fleet_todo_resolve_button_correct".normalize(), "my_fleet_todo_resolve_button_not_correct".normalize())

    // Both service-needed types offer the book_service and report_service buttons, stacked
    // vertically.
    WarningType.serviceNeededByRemarkAtInspectionWithoutRebooking, WarningType.serviceNeededBookService ->
        TodoResolvingTypeContainer(ResolvingType.allowed, "book_service".normalize(), "report_service".normalize(), ButtonsDirection.vertical)

    // Keeps report_service as the second button but replaces booking with a send-reminder button.
    WarningType.serviceNotReportedService ->
        TodoResolvingTypeContainer(ResolvingType.allowed, "my_fleet_todo_resolve_button_send_reminder".normalize(), "report_service".normalize(), ButtonsDirection.vertical)
}

/**
 * Only serviceSetup and vehicleDisposed get a default, skip. The null branch lists every other
 * type by name instead of using else, so each new WarningType needs an explicit choice here.
 */
fun WarningType.typeDefaultAction(): AlertResolution? = when (this) {
    WarningType.serviceSetup -> AlertResolution.skip
    WarningType.vehicleDisposed -> AlertResolution.skip

    WarningType.unspecified, WarningType.importTodo,
    WarningType.leasingPeriodEnds, WarningType.tireChangeAlert, WarningType.leasingPeriodHasEnded,
    WarningType.deviceUnplugged, WarningType.leasingDistanceOverUse, WarningType.leasingDistanceUnderUse,
    WarningType.vehicleLowUsage, WarningType.refuelingTankOverfilled, WarningType.deviceNoCommunication,
    WarningType.unclearValleVel, WarningType.reportedAccident,
    WarningType.lowVehicleBatteryLevel, WarningType.dashboardAlarm,
    WarningType.vehicleMissingInfo, WarningType.inspectionDrivingBanBecauseOfInspection,
    WarningType.inspectionNeededBookInspection, WarningType.inspectionDrivingBanBecauseOfTimePassed,
    WarningType.newCompany, WarningType.inspectionRemarkAtInspection,
    WarningType.serviceNeededByRemarkAtInspectionWithoutRebooking,
    WarningType.serviceNeededBookService, WarningType.serviceNotReportedService ->
        null
}
