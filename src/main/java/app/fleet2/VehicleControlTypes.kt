package app.fleet2

// The vehicle-control screens name the overview's booking type and maintenance status under
// these names.
typealias MachineMaintenanceStatus = BookingStatus
typealias VehicleBookingType = ServiceType2
