package ranking

import ww.c_2

class DriverRanking {
    @c_2("DriverName")
    var driverName: String? = null
        private set

    @c_2("MachineDescription")
    var machineDescription: String? = null
        private set

    @c_2("Score")
    var score: Int? = null
        private set

    @c_2("Rank")
    var rank: Int? = null
        private set

    /**
     * driverId and machineId default to -1 rather than null when absent.
     */
    @c_2("DriverId")
    private var driverId = -1

    @c_2("MachineId")
    private var machineId = -1
}
