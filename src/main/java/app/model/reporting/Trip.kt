/*
 * Gson model of one trip: dates, raw addresses, distance, an error message and a UsageType, of
 * which only the error message, dates and distance are readable from outside. clean derives four
 * address fields from the raw addresses with TextUtils helpers. Until clean runs those fields stay
 * null, and a null raw address leaves its derived pair null.
 */
package app.model.reporting

import app.fleet2.UsageType
import app.json.TextUtils
import app.model.Cleanable
import com.google.gson.annotations.SerializedName
import java.util.Date

class Trip() : Cleanable {
    @SerializedName("TripId")
    private var tripId = -1

    @SerializedName("ErrorMessage")
    var errorMessage: String? = null
        private set

    @SerializedName("StartDate")
    var startDate: Date? = null
        private set

    @SerializedName("StartAddress")
    private var startAddress: String? = null

    @SerializedName("EndDate")
    var endDate: Date? = null
        private set

    @SerializedName("EndAddress")
    private var endAddress: String? = null

    @SerializedName("Distance")
    var distance: Double? = null
        private set

    /**
     * clean overwrites all four derived fields on each run, so they follow the raw addresses as
     * they were at that call.
     */
    private var startAddressNormalized: String? = null
    private var startAddressShort: String? = null
    private var endAddressNormalized: String? = null
    private var endAddressShort: String? = null

    @SerializedName("TripType")
    private var tripType = UsageType.unspecified


    // Derives the normalized and short forms of both addresses
    override fun clean() {
        // normalizeNameList gives the normalized form and trimLastListItem the short form. With
        // ?.let, a null address skips the helpers and yields null.
        startAddressNormalized = startAddress?.let { TextUtils.normalizeNameList(it) }
        startAddressShort = startAddress?.let { TextUtils.trimLastListItem(it) }

        endAddressNormalized = endAddress?.let { TextUtils.normalizeNameList(it) }
        endAddressShort = endAddress?.let { TextUtils.trimLastListItem(it) }
    }
}
