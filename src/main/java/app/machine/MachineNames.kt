package app.machine

/** The machine model (app.fleet2.Machine) under the names the device and tool models use. */
typealias Machine = app.fleet2.Machine
typealias ReportedMachine = app.fleet2.Machine
typealias FleetMachine = app.fleet2.Machine
