package machines

/** A machine as Fleet.asmx pages it: the machine model (app.fleet2.Machine). */
typealias FleetMachine = app.fleet2.Machine
