/*
 * Maps every MachineProperty to display text by picking a fixed resource key and passing it
 * through normalize. Most keys carry a machine_, device_ or maintenance_ prefix, but photo,
 * organisation, fleet_manager, driver and notes do not. Key names do not always follow property
 * names, so the key listed here, not the property's name, decides which text appears.
 * MachineControlItem uses this result as its text.
 */
package app.machines3

import i18n.normalize
import app.i18n.normalize

/**
 * The when is an expression with no else branch, so it compiles only while every MachineProperty
 * case is listed. Any new MachineProperty constant needs a branch here. Each call builds the label
 * afresh through normalize, and nothing is cached.
 */
fun MachineProperty.toLabel(): String = when(this) {
    MachineProperty.photo -> "photo".normalize()
    MachineProperty.registrationNumber -> "machine_registration_number".normalize()
    MachineProperty.machineDescription -> "machine_name".normalize()
    MachineProperty.manufacturer -> "machine_manufacturer".normalize()
    MachineProperty.model -> "machine_model".normalize()
    MachineProperty.year -> "machine_production_year".normalize()
    MachineProperty.odometer -> "machine_odometer".normalize()
    MachineProperty.productionHours -> "machine_production_hours".normalize()
    MachineProperty.engineHours -> "machine_engine_hours".normalize()
    MachineProperty.fuelType -> "machine_fuel_type".normalize()
    MachineProperty.co2 -> "machine_co2".normalize()
    MachineProperty.fuelLevel -> "machine_fuel_level".normalize()
    MachineProperty.batteryCharging -> "machine_charging".normalize()
    MachineProperty.passengersAmount -> "machine_passengers_amount".normalize()
    MachineProperty.vehicleType -> "machine_vehicle_type".normalize()
    MachineProperty.color -> "machine_color".normalize()
    MachineProperty.vin -> "machine_vin".normalize()
    MachineProperty.increasedTax -> "machine_increased_tax".normalize()
    MachineProperty.carUseType -> "machine_usage_type".normalize()
    MachineProperty.monthlyCost -> "machine_monthly_cost".normalize()
    MachineProperty.yearlyTax -> "machine_yearly_tax".normalize()
    MachineProperty.skvModel -> "machine_skv_code".normalize()
    MachineProperty.legalStatus -> "machine_legal_status".normalize()
    MachineProperty.vehicleStatus -> "machine_vehicle_status".normalize()
    MachineProperty.owner -> "machine_owner_company".normalize()
    MachineProperty.organisationNumber -> "machine_organization_number".normalize()
    MachineProperty.organisation -> "organisation".normalize()
    MachineProperty.costCenter -> "machine_cost_center".normalize()
    MachineProperty.fleetManager -> "fleet_manager".normalize()
    MachineProperty.driver -> "driver".normalize()
    MachineProperty.branchName -> "machine_branch_name".normalize()
    MachineProperty.realOwnerCompany -> "machine_real_owner_company".normalize()
    MachineProperty.leasingPeriodMonths -> "machine_leasing_period".normalize()
    MachineProperty.puchaseDate -> "machine_purchase_date".normalize()
    MachineProperty.saleDate -> "machine_sale_date".normalize()
    MachineProperty.serviceAgreement -> "machine_service_agreement".normalize()
    MachineProperty.insuranceAgreement -> "machine_insurance_agreement".normalize()
    MachineProperty.tireAgreement -> "machine_tire_agreement".normalize()
    MachineProperty.tireHotel -> "machine_tire_hotel".normalize()
    // Here the key and the property name diverge: valleVelProvider uses the driving journal key.
    // Similar mismatches are machineDescription to machine_name, skvModel to machine_skv_code,
    // owner to machine_owner_company and workModelName to machine_work_hour_filter.
    MachineProperty.valleVelProvider -> "machine_driving_journal".normalize()
    MachineProperty.deviceStatus -> "device_operational_status".normalize()
    MachineProperty.deviceName -> "device_code".normalize()
    MachineProperty.deviceSerialNumber -> "device_serial_number".normalize()
    MachineProperty.machineSerialNumber -> "machine_serial_number".normalize()
    // deviceStatus, deviceName, deviceSerialNumber, deviceType, distanceType and
    // communicationTimeout use device_ keys, while machineSerialNumber between them keeps the
    // machine_ prefix.
    MachineProperty.deviceType -> "device_type".normalize()
    MachineProperty.distanceType -> "device_distance_type".normalize()
    MachineProperty.lastOdometerCalibrationDate -> "machine_last_odometer_calibration_date".normalize()
    MachineProperty.fuelCalculationType -> "machine_fuel_calculation_type".normalize()
    MachineProperty.tollProcessing -> "machine_toll_processing".normalize()
    MachineProperty.workModelName -> "machine_work_hour_filter".normalize()
    MachineProperty.batteryAlarmThreshold -> "machine_battery_alarm".normalize()
    MachineProperty.communicationTimeout -> "device_communication_timeout".normalize()
    MachineProperty.tags -> "machine_tags".normalize()
    MachineProperty.comment -> "machine_comment".normalize()
    MachineProperty.createdDate -> "machine_created_date".normalize()
    MachineProperty.modifiedDate -> "machine_modified_date".normalize()
    MachineProperty.privateBooking -> "machine_private_booking".normalize()

    // From here the branches cover maintenance and inspection properties. All use the maintenance_
    // prefix except inspectionNote, which uses the plain notes key.
    MachineProperty.serviceStatus -> "maintenance_service_status".normalize()
    MachineProperty.serviceSchedule -> "maintenance_service_setup".normalize()
    MachineProperty.unplannedAction -> "maintenance_unplanned_action".normalize()
    MachineProperty.dashboardAlarm -> "maintenance_dashboard_alarm".normalize()
    MachineProperty.lastServiceDate -> "maintenance_last_service_date".normalize()
    MachineProperty.distanceSinceLastService -> "maintenance_distance_since_last_service".normalize()
    MachineProperty.nextServiceDate -> "maintenance_next_service_date".normalize()
    MachineProperty.daysToNextService -> "maintenance_days_to_next_service".normalize()
    MachineProperty.distanceToNextService -> "maintenance_distance_to_next_service".normalize()
    MachineProperty.startBookingServiceDate -> "maintenance_start_booking_date".normalize()
    MachineProperty.endBookingServiceDate -> "maintenance_end_booking_date".normalize()
    MachineProperty.inspectionStatus -> "maintenance_inspection_status".normalize()
    MachineProperty.lastInspectionDate -> "maintenance_last_inspection_date".normalize()
    MachineProperty.nextInspectionDate -> "maintenance_next_inspection_date".normalize()
    MachineProperty.daysToNextInspection -> "maintenance_days_to_next_inspection".normalize()
    // startBookingInspectionDate shares maintenance_start_booking_date with
    // startBookingServiceDate, so both properties produce identical text. No inspection-specific
    // start booking key is used here.
    MachineProperty.startBookingInspectionDate -> "maintenance_start_booking_date".normalize()
    MachineProperty.inspectionResponsiblePerson -> "maintenance_responsible_employee".normalize()
    // The fleet manager email and phone use vehicle_manager keys under the maintenance prefix,
    // whereas fleetManager itself uses the unprefixed fleet_manager key.
    MachineProperty.fleetManagerEmail -> "maintenance_vehicle_manager_email".normalize()
    MachineProperty.fleetManagerPhone -> "maintenance_vehicle_manager_phone".normalize()
    MachineProperty.inspectionNote -> "notes".normalize()
}
