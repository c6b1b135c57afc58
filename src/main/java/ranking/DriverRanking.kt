/*
 * Holds one driver's ranking row as read from JSON through Gson's SerializedName keys.
 */
package ranking

import com.google.gson.annotations.SerializedName

class DriverRanking {
    @SerializedName("DriverName")
    var driverName: String? = null
        /**
         * Setters are private, so values come only from deserialization.
         */
        private set

    @SerializedName("MachineDescription")
    var machineDescription: String? = null
        private set

    @SerializedName("Score")
    var score: Int? = null
        private set

    @SerializedName("Rank")
    var rank: Int? = null
        private set

    /**
     * Stays -1 when the JSON lacks the key, because the initializer runs.
     */
    @SerializedName("DriverId")
    private var driverId = -1

    @SerializedName("MachineId")
    private var machineId = -1
}
