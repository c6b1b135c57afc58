/*
 * Describes one journal trip as read from JSON by Gson: times, addresses, vehicle, project,
 * activity, distances, and approval and lock state. Most properties have private setters, so other
 * code only reads them. The exceptions are the project, activity and ticket fields, intention,
 * trip type, approval state, geofence and the UI flags, which callers may change. After
 * deserialization, clean() fills the four shortened address fields from startAddress and
 * endAddress. A Trip that skips clean() keeps whatever those fields held before it.
 */
package app.journal.entity

import app.common.Cleanable
import app.fleet2.ApprovalState2
import app.fleet2.TripType2
import app.fleet2.UsageType
import app.geofence.model.Geofence
import app.json.normalizeNameList
import app.json.trimLastListItem
import com.google.gson.annotations.SerializedName
import java.util.Date

class Trip : Cleanable {
    /**
     * The default of -1 remains when the JSON has no TripId.
     */
    @SerializedName("TripId")
    var tripId: Int = -1
        private set

    @SerializedName("ParentTripId")
    private var parentTripId: Int? = null

    @SerializedName("StartTime")
    var startTime: Date? = null
        private set

    @SerializedName("StartAddress")
    var startAddress: String? = null
        private set

    @SerializedName("EndTime")
    var endTime: Date? = null
        private set

    @SerializedName("EndAddress")
    var endAddress: String? = null
        private set

    @SerializedName("Comment")
    private var comment: String? = null

    @SerializedName("Intention")
    var intention: String? = null

    @SerializedName("MachineId")
    var machineId: Int? = null
        private set

    @SerializedName("MachineName")
    var machineName: String? = null
        private set

    @SerializedName("ProjectId")
    var projectId: Int? = null

    @SerializedName("ProjectName")
    var projectName: String? = null

    @SerializedName("ProjectDescription")
    var projectDescription: String? = null

    @SerializedName("ActivityId")
    var activityId: Int? = null

    @SerializedName("ActivityName")
    var activityName: String? = null

    @SerializedName("ActivityDescription")
    var activityDescription: String? = null

    @SerializedName("TicketId")
    var ticketId: Int? = null

    @SerializedName("TicketName")
    var ticketName: String? = null

    @SerializedName("TicketDescription")
    var ticketDescription: String? = null

    @SerializedName("Merged")
    var merged: Int? = null
        private set

    @SerializedName("TripTimeSec")
    var tripTimeSec: Int? = null
        private set

    @SerializedName("StopTimeSec")
    var stopTimeSec: Int? = null
        private set

    @SerializedName("TripDistanceKm")
    var tripDistanceKm: Double? = null
        private set

    @SerializedName("StartOdometerKm")
    private var startOdometerKm: Double? = null

    @SerializedName("DriverName")
    var driverName: String? = null
        private set

    @SerializedName("DriverIdentityCode")
    private var driverIdentityCode: String? = null

    @SerializedName("LocationId")
    var locationId: Int? = null

    @SerializedName("PrileViaPassageCount")
    var prileViaPassageCount: Int? = null

    /**
     * The UsageType.unspecified default holds when the key is missing, because Trip has a
     * no-argument constructor that Gson can use to create it.
     */
    @SerializedName("TripType")
    var tripType: UsageType = UsageType.unspecified

    @SerializedName("TripState")
    var tripState: TripType2 = TripType2.unspecified
        private set

    /**
     * When true, approval and type changes depend on the separate allowed flags below. Trip itself
     * enforces nothing.
     */
    @SerializedName("Locked")
    var isLocked: Boolean = false
        private set

    // Flag saying whether Trip is selected.
    @SerializedName("IsSelected")
    var isSelected: Boolean = false

    // Flag saying whether Trip is being updated right now.
    @SerializedName("IsUpdating")
    var isUpdating: Boolean = false

    /**
     * Declared with SerializedName, yet clean() overwrites this and the next three fields from the
     * full addresses.
     */
    @SerializedName("StartAddressWithoutPostCode")
    var startAddressWithoutPostCode: String? = null
        private set

    @SerializedName("StartAddressWithoutPostCodeAndCity")
    var startAddressWithoutPostCodeAndCity: String? = null
        private set

    @SerializedName("EndAddressWithoutPostCode")
    var endAddressWithoutPostCode: String? = null
        private set

    @SerializedName("EndAddressWithoutPostCodeAndCity")
    var endAddressWithoutPostCodeAndCity: String? = null
        private set

    @SerializedName("GeofenceLocation")
    var geofenceLocation: Geofence? = null

    @SerializedName("IsOngoing")
    var isOngoing: Boolean = false
        private set

    @SerializedName("ApprovedState")
    var approvedState: ApprovalState2 = ApprovalState2.unspecified

    /**
     * Defaults to true, so a response without this key counts as allowing approval.
     */
    @SerializedName("IsApproveAllowed")
    var isApproveAllowed: Boolean = true
        private set

    /**
     * Defaults to true, matching isApproveAllowed, when the key is absent.
     */
    @SerializedName("IsTripTypeChangeAllowed")
    var isTripTypeChangeAllowed: Boolean = true
        private set

    @SerializedName("RegistrationNumber")
    var registrationNumber: String? = null
        private set

    /**
     * Has no SerializedName, so its JSON key comes from Gson's field naming. It stays true unless
     * set.
     */
    var isSplittable: Boolean = true

    /**
     * Needs startAddress and endAddress to be populated first. A null address yields null for both
     * fields derived from it, because the safe call assigns null.
     */
    override fun clean() {
        startAddressWithoutPostCode = startAddress?.normalizeNameList()
        startAddressWithoutPostCodeAndCity = startAddress?.trimLastListItem()
        endAddressWithoutPostCode = endAddress?.normalizeNameList()
        endAddressWithoutPostCodeAndCity = endAddress?.trimLastListItem()
    }
}
