package app.model.reporting

import app.fleet2.UsageType
import app.json.TextUtils
import app.model.Cleanable
import ww.c_2
import java.util.Date

class Trip() : Cleanable {
    @c_2("TripId")
    private var tripId = -1

    @c_2("ErrorMessage")
    var errorMessage: String? = null
        private set

    @c_2("StartDate")
    var startDate: Date? = null
        private set

    @c_2("StartAddress")
    private var startAddress: String? = null

    @c_2("EndDate")
    var endDate: Date? = null
        private set

    @c_2("EndAddress")
    private var endAddress: String? = null

    @c_2("Distance")
    var distance: Double? = null
        private set

    /**
     * These untagged fields stay null until clean() runs, which recomputes all four from the
     * tagged addresses.
     */
    private var startAddressNormalized: String? = null
    private var startAddressShort: String? = null
    private var endAddressNormalized: String? = null
    private var endAddressShort: String? = null

    /**
     * Defaults to unspecified when no trip type is assigned.
     */
    @c_2("TripType")
    private var tripType = UsageType.unspecified


    // Derives the normalized and short forms of both addresses
    override fun clean() {
        // A null address leaves both derived forms null rather than empty.
        startAddressNormalized = startAddress?.let { TextUtils.normalizeNameList(it) }
        startAddressShort = startAddress?.let { TextUtils.trimLastListItem(it) }

        endAddressNormalized = endAddress?.let { TextUtils.normalizeNameList(it) }
        endAddressShort = endAddress?.let { TextUtils.trimLastListItem(it) }
    }
}
