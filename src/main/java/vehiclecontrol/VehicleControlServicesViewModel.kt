package vehiclecontrol

// The services list screen names its view model under this name.
typealias VehicleControlServicesViewModel = app.vehiclecontrol2.VehicleServicesViewModel
