package machine

/** A machine as Fleet.asmx lists it: the machine model (app.fleet2.Machine). */
typealias FleetMachine = app.fleet2.Machine
